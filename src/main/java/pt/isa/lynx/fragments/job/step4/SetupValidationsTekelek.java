package pt.isa.lynx.fragments.job.step4;

import android.content.Context;

import pt.isa.lynx.localstorage.enums.MessageInformationReceived;
import pt.isa.lynx.localstorage.models.Unit;
import pt.isa.lynx.network.models.UnitLastInfo;
import pt.isa.lynx.utils.CustomTuple;
import pt.isa.lynx.utils.CustomTupleH;

/**
 * Each validation here returns a tuple of valid flag, message and code; callers read all three.
 */
public class SetupValidationsTekelek {

    /**
     * Null info, null values or an empty array give NO_INFORMATION; any non-empty array gives
     * ALL_INFORMATION.
     */
    public static MessageInformationReceived isReceivedRequiredData(UnitLastInfo unitLastInfo) {
        return unitLastInfo == null || unitLastInfo.getLastValues() == null || unitLastInfo.getLastValues().length <= 0
                ? MessageInformationReceived.NO_INFORMATION : MessageInformationReceived.ALL_INFORMATION;
    }

    /**
     * Valida os valores recebidos por SMS, a leitura manual e o protocolo da unidade
     */
    public static CustomTupleH<Boolean, String, Integer> isAlreadyReceivedAllFieldsFromMessage(Unit unit, Context context) {
        // Criação de variáveis de retorno
        CustomTuple<Boolean, String> validation;	// Validação individual
        // Checks run in order: SMS values, manual reading, then unit protocol. The first failure
        // stops the chain. Code 1 means only that the manual reading failed; every other failure
        // gives 0.
        Boolean isValid = false;							// Validação geral
        String mMessage;									// Mensagem de retorno
        Integer mCode = 0;									// Código de validação
        // Verifica dados provenientes de SMS
        if (unit != null && unit.getSmsProtocol() != null) {
            // Verifica valores recebidos por SMS
            validation = SetupUtils.CheckDeviceSmsValues(unit, context);
            if (validation.getX() == true) {
                // Verifica leitura manual
                validation = SetupUtils.CheckDeviceManualReading(unit, context);
                if (validation.getX() == true) {
                    // Procura por uma leitura válida
                    validation = SetupUtils.hasValidUnitProtocol(unit, context);
                    if (validation.getX() == true) {
                        return new CustomTupleH<>(true, null, null);
                    }
                } else {
                    mCode = 1;
                }
            }
            // Retorna mensagem de erro
            mMessage = validation.getY();
            // The message comes from whichever check failed.
            return new CustomTupleH<Boolean, String, Integer>(isValid, mMessage, mCode);
        }
        // With a null unit or no SMS protocol, the result is false with a null message and code 0.
        return new CustomTupleH<Boolean, String, Integer>(isValid, null, mCode);
    }
}
