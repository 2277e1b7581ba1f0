/*
 * Fallback for single-field codes that match neither barcode form; the whole field is kept
 * unchanged as one value.
 */
package pt.isa.lynx.utils.qrcode;

public class GenericDeviceQrCode extends AQrCode implements IQrCode {

    private String field;
    protected GenericDeviceQrCode(QrCodeTypeEnum qcte)
    {
        super(qcte);
    }

    /**
     * Only the first element is read. An empty array throws, the stack trace is printed, and null
     * is returned.
     */
    public IQrCode DeSerialize(String[] string)
    {
        try
        {
            this.setField(string[0]);
            return this;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public QrCodeTypeEnum GetType()
    {
        return this.getQrCodeType();
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

}
