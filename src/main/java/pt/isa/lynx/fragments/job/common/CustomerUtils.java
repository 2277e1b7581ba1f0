/*
 * Finds a customer setting by its code by walking from a field operation to its site and then its
 * customer. It also uses the mobile network setting to pick the matching stored MobileNetwork and
 * read its server phone. The chain runs getMobileNetworkServerPhoneFromCustomer, then
 * getMobileNetworkFromCustomer, then getCustomerSettingFromFieldOperation. Each step returns null
 * as soon as a link, a list or a value is missing, so callers only need one null check.
 */
package pt.isa.lynx.fragments.job.common;

import java.util.Iterator;
import java.util.List;

import pt.isa.lynx.localstorage.enums.Settings;
import pt.isa.lynx.localstorage.models.CustomerSetting;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.MobileNetwork;
import pt.isa.lynx.utils.Utils;

public class CustomerUtils {

    /**
     * Obtém a setting com o código indicado do customer associado ao fieldoperation
     */
    public static CustomerSetting getCustomerSettingFromFieldOperation(FieldOperation fieldOperation, String group) {
        // A missing field operation, site or customer yields null instead of an exception.
        if (fieldOperation == null) return null;
        if(fieldOperation.getSite() == null) return null;
        if(fieldOperation.getSite().getCustomer() == null) return null;

        List<CustomerSetting> customerSettings = fieldOperation.getSite().getCustomer().getCustomerSettings();
        if(customerSettings == null || customerSettings.isEmpty()) return null;

        //obter o setting em concreto
        CustomerSetting customerSetting = null;
        for(CustomerSetting setting: customerSettings){

            if(setting.getSetting() == null || setting.getSetting().getCode() == null) continue;

            // The first setting whose code equals group wins, so later duplicates are ignored. A
            // null group never matches because equals(null) is false.
            if(!setting.getSetting().getCode().equals(group)) continue;

            customerSetting = setting;
            break;
        }

        //não contém a settings OU não tem o value preenchido
        if(customerSetting == null || customerSetting.getValue() == null || customerSetting.getValue().isEmpty()){
            return null;
        }

        return customerSetting;
    }

    /**
     * Obtém a MobileNetwork para o operador do customer associado ao fieldoperation
     */
    private static MobileNetwork getMobileNetworkFromCustomer(FieldOperation fieldOperation) {
        List<MobileNetwork> mobileNetworks = MobileNetwork.listAll(MobileNetwork.class);

        if (mobileNetworks == null || mobileNetworks.isEmpty()) return null;

        CustomerSetting customerSetting = getCustomerSettingFromFieldOperation(fieldOperation, Settings.MOBILE_NETWORK_GROUP.toString());

        if (customerSetting == null) return null;
        // This guards the Integer.parseInt below, so a value rejected by Utils.tryParseInt returns
        // null instead of throwing. For example, a value of "12" gives an apiId of 12.
        if (!Utils.tryParseInt(customerSetting.getValue())) return null;

        int apiId = Integer.parseInt(customerSetting.getValue());
        MobileNetwork operator = null;

        // The first stored network whose apiId equals the setting value is chosen. If none
        // matches, operator stays null.
        for(MobileNetwork network : mobileNetworks) {
            if(network.getApiId() == apiId) {
                operator = network;
                break;
            }
        }

        return operator;
    }

    /**
     * Obtém o serverPhone (Telefone do servidor) para o operador do customer associado ao fieldoperation
     */
    public static String getMobileNetworkServerPhoneFromCustomer(FieldOperation fieldOperation) {
        String phone = null;
        MobileNetwork mobileNetwork = getMobileNetworkFromCustomer(fieldOperation);

        if (mobileNetwork == null) return null;

        // An empty server phone is returned as null, the same as a missing network.
        if (mobileNetwork.getServerPhone() != null && !mobileNetwork.getServerPhone().isEmpty()) {
            phone = mobileNetwork.getServerPhone();
        }

        return phone;
    }
}
