/*
 * Decodes logger labels of at least six colon-separated fields: four fixed fields, then one or
 * more sensor entries, then a final wireless flag. QrCodeLogic routes codes here only when the
 * last field is "0" or "1".
 */
package pt.isa.lynx.utils.qrcode;

import java.util.ArrayList;
import java.util.List;

public class LoggerQrCode extends AQrCode implements IQrCode
{
	private String imei;
	private String erpReference;
	private String phone;
	private String protocol;
	private List<String> sensorType;
	private String isWireless;

	protected LoggerQrCode(QrCodeTypeEnum qcte)
	{
		super(qcte);
	}

	/**
	 * Two sensor layouts are accepted. With exactly six fields, field 4 holds all sensors joined
	 * by semicolons, so "i:e:p:r:A;B:1" gives [A, B]. With more fields, each field between index 4
	 * and the last is one sensor, so "i:e:p:r:A:B:C:0" gives [A, B, C]. Fewer than four fields
	 * throws and returns null.
	 */
	public IQrCode DeSerialize(String[] string)
	{
		try
		{
			this.setImei(string[0]);
			this.setErpReference(string[1]);
			this.setPhone(string[2]);
			this.setProtocol(string[3]);
			List<String> sensors = new ArrayList<>();
			if(string.length == 6) {
				String senorsString = string[4];
				this.setIsWireless(string[5]);
				for (String sensor : senorsString.split(";")) {
					sensors.add(sensor);
				}

			}else {
				for (int i = 4; i < string.length - 1; i++)
				{
					sensors.add(string[i]);
				}
				this.setIsWireless(string[string.length - 1]);
			}
			this.setSensorType(sensors);
			return this;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public String getImei()
	{
		return imei;
	}

	public void setImei(String imei)
	{
		this.imei = imei;
	}

	public String getErpReference()
	{
		return erpReference;
	}

	public void setErpReference(String erpReference)
	{
		this.erpReference = erpReference;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public void setProtocol(String protocol)
	{
		this.protocol = protocol;
	}

	public List<String> getSensorType()
	{
		return sensorType;
	}

	public void setSensorType(List<String> sensorType)
	{
		this.sensorType = sensorType;
	}

	public String getIsWireless()
	{
		return isWireless;
	}

	public void setIsWireless(String isWireless)
	{
		this.isWireless = isWireless;
	}

	@Override
	public QrCodeTypeEnum GetType()
	{
		return this.getQrCodeType();
	}
}
