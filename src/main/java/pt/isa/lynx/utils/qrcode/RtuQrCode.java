/*
 * Decodes Rtu labels of four or five colon-separated fields. The fourth field gives the type from
 * its first character and the communication media from its last character. An optional fifth field
 * becomes the frequency. QrCodeLogic sends here every five-field code, plus any four-field code
 * whose fourth field is not KW.
 */
package pt.isa.lynx.utils.qrcode;

public class RtuQrCode extends AQrCode implements IQrCode
{
	private String radioID;
	private String serialNumber;
	private String erpReference;
	private String type;
	private String communicationMedia;
	private String frequency;

	protected RtuQrCode(QrCodeTypeEnum qcte)
	{
		super(qcte);
	}

	/**
	 * A one-character fourth field such as "X" sets both type and media to "X". With only four
	 * fields the frequency stays null. Fewer than four fields, or an empty fourth field, is
	 * printed as an exception and returns null.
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
			if(string.length == 5)
				this.setFrequency(string[4]);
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

	public String getFrequency()
	{
		return frequency;
	}

	public void setFrequency(String frequency)
	{
		this.frequency = frequency;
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
