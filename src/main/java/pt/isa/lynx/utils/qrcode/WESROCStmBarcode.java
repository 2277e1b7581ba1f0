/*
 * Decodes the same way as WESROCBarcode; QrCodeLogic chooses it for 11-character fields ending in
 * 010 instead of 007.
 */
package pt.isa.lynx.utils.qrcode;

public class WESROCStmBarcode extends AQrCode implements IQrCode
{
	private String serialNumber;

	protected WESROCStmBarcode(QrCodeTypeEnum qcte)
	{
		super(qcte);
	}

	/**
	 * "ABCDEFGH010" yields serial "ABCDEFGH". An empty array throws and returns null, while a null
	 * array or a wrong length returns this with no serial.
	 */
	public IQrCode DeSerialize(String[] string)
	{
		try
		{
			if(string != null && string[0] != null && string[0].length() == 11){
				this.setSerialNumber(string[0].substring(0, string[0].length() -3));
			}
			return this;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public String getSerialNumber()
	{
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber)
	{
		this.serialNumber = serialNumber;
	}

	@Override
	public QrCodeTypeEnum GetType()
	{
		return this.getQrCodeType();
	}
}
