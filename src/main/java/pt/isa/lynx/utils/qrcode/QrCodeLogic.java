/*
 * Splits a colon-separated label and picks the decoder first by field count, then by content. It
 * returns the decoded object, or null when nothing matches; two or three fields, for example,
 * always return null.
 */
package pt.isa.lynx.utils.qrcode;

public class QrCodeLogic
{
	public IQrCode DeSerialize(String encoded)
	{
		if (encoded != null && encoded.length() > 0)
		{
			// String.split drops trailing empty fields, so "a:b:c:" counts as three fields and
			// returns null.
			String[] splittedEncoded = encoded.split(":");
			if (splittedEncoded.length == 1) { // WESROC Barcode or generic device
				// An 11-character field ending in 007 or 010 is a barcode. Any other single field
				// falls to the generic type, including an 11-character one with a different
				// ending.
				if (splittedEncoded[0].length() == 11)
				{
					if (splittedEncoded[0].endsWith("007")){
						return new WESROCBarcode(QrCodeTypeEnum.WESROCBarcode).DeSerialize(splittedEncoded);
					}else if (splittedEncoded[0].endsWith("010")){
						return new WESROCStmBarcode(QrCodeTypeEnum.WESROCStmBarcode).DeSerialize(splittedEncoded);
					}

				}
				return new GenericDeviceQrCode(QrCodeTypeEnum.GenericDeviceQrCode).DeSerialize(splittedEncoded);

			}else if (splittedEncoded.length == 4) { // Display QrCode
				if (splittedEncoded[3].toUpperCase().equals("KW")) {
					return new DisplayQrCode(QrCodeTypeEnum.DisplayQrCode).DeSerialize(splittedEncoded);
				} else {
					return new RtuQrCode(QrCodeTypeEnum.RtuQrCode).DeSerialize(splittedEncoded);
				}
			}else if (splittedEncoded.length == 5) {
				return new RtuQrCode(QrCodeTypeEnum.RtuQrCode).DeSerialize(splittedEncoded);
			}else if (splittedEncoded.length >= 6 && (splittedEncoded[splittedEncoded.length - 1].equals("0") || splittedEncoded[splittedEncoded.length - 1].equals("1"))){
				// Logger QrCode
				return new LoggerQrCode(QrCodeTypeEnum.LoggerQrCode).DeSerialize(splittedEncoded);
			}
		}
		return null;
	}
}
