/*
 * Holds a display label decoded from four colon-separated fields. The first three fields are
 * stored as they are, and the fourth is reduced to its first and last characters, which become the
 * type and the communication media. QrCodeLogic picks this class only when the fourth field reads
 * KW in any case.
 */
package pt.isa.lynx.utils.qrcode;

public class DisplayQrCode extends AQrCode implements IQrCode
{
	private String radioID;
	private String serialNumber;
	private String erpReference;
	private String type;
	private String communicationMedia;

	protected DisplayQrCode(QrCodeTypeEnum qcte)
	{
		super(qcte);
	}

	/**
	 * For a fourth field of "KW" this stores type "K" and media "W". With fewer than four fields,
	 * or an empty fourth field, the code throws; the stack trace is printed and null is returned.
	 */
	public IQrCode DeSerialize(String[] string)
	{
		try
		{
			this.setRadioID(string[0]);
			this.setSerialNumber(string[1]);
			this.setErpReference(string[2]);
			String temp = string[3];
			this.setType(String.valueOf(temp.charAt(0)));
			this.setCommunicationMedia(temp.substring(temp.length() - 1));
			return this;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public String getRadioID()
	{
		return radioID;
	}

	public void setRadioID(String radioID)
	{
		this.radioID = radioID;
	}

	public String getSerialNumber()
	{
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber)
	{
		this.serialNumber = serialNumber;
	}

	public String getErpReference()
	{
		return erpReference;
	}

	public void setErpReference(String erpReference)
	{
		this.erpReference = erpReference;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getCommunicationMedia()
	{
		return communicationMedia;
	}

	public void setCommunicationMedia(String communicationMedia)
	{
		this.communicationMedia = communicationMedia;
	}

	@Override
	public QrCodeTypeEnum GetType()
	{
		return this.getQrCodeType();
	}
}
