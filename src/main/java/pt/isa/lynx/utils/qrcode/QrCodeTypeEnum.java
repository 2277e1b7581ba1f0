/*
 * Tags which decoder produced an object; each constant matches one class.
 */
package pt.isa.lynx.utils.qrcode;

public enum QrCodeTypeEnum
{
    RtuQrCode,
    LoggerQrCode,
    DisplayQrCode,
    GenericDeviceQrCode,
    WESROCBarcode,
    WESROCStmBarcode
}
