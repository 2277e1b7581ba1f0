/*
 * Shared contract: fill an object from split fields, then report the detected kind.
 */
package pt.isa.lynx.utils.qrcode;

public interface IQrCode
{
	IQrCode DeSerialize(String[] string);

	QrCodeTypeEnum GetType();
}
