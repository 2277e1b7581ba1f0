/*
 * Base class that stores the detected label kind, which each decoder reports back.
 */
package pt.isa.lynx.utils.qrcode;

public abstract class AQrCode
{
	private QrCodeTypeEnum qrCodeType;

	protected AQrCode(QrCodeTypeEnum qrCodeType)
	{
		this.qrCodeType = qrCodeType;
	}

	protected QrCodeTypeEnum getQrCodeType()
	{
		return this.qrCodeType;
	}
}
