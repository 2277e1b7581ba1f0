/*
 * Describes one tag on a measurement point: a channel, a hardware sub-index, a name, and sensor,
 * tag and input types. Three constructors fill different subsets of fields. The first takes the
 * type objects and a measurement-unit string. The second takes the matching ids and a Data object.
 * The third sets only the id. Any field a constructor does not take stays null, so which getters
 * return values depends on the constructor used, unless setters fill the rest in later.
 */
package pt.isa.lynx.network.models;

public class Tag {
    private Integer id;
    private Integer channel;
    private Integer hardwareSubIndex;
    private MeasurementPoint measurementPoint;
    private String name;
    private Integer sensorTypeId;
    private Integer tagTypeId;
    private Integer inputTypeId;
    /**
     * Set only by the second constructor or by setData. Otherwise it stays null.
     */
    private Data data;
    private SensorType sensorType;
    private TagType tagType;
    private InputType inputType;
    /**
     * Set only by the first constructor or by setMeasurementUnit. Otherwise it stays null.
     */
    private String measurementUnit;

    /**
     * Leaves sensorTypeId, tagTypeId, inputTypeId and data null. The ids are not read from the
     * type objects passed in.
     */
    public Tag(Integer id, Integer channel, Integer hardwareSubIndex, MeasurementPoint measurementPoint, String name,
               SensorType sensorType, TagType tagType, InputType inputType, String measurementUnit) {
        this.id = id;
        this.channel = channel;
        this.hardwareSubIndex = hardwareSubIndex;
        this.measurementPoint = measurementPoint;
        this.name = name;
        this.sensorType = sensorType;
        this.tagType = tagType;
        this.inputType = inputType;
        this.measurementUnit = measurementUnit;
    }

    /**
     * Leaves sensorType, tagType, inputType and measurementUnit null. Only the numeric ids are
     * kept.
     */
    public Tag(Integer id, Integer channel, Integer hardwareSubIndex, MeasurementPoint measurementPoint, String name,
               Integer sensorTypeId, Integer tagTypeId, Integer inputTypeId, Data data){
        this.id = id;
        this.channel = channel;
        this.hardwareSubIndex = hardwareSubIndex;
        this.measurementPoint = measurementPoint;
        this.name = name;
        this.sensorTypeId = sensorTypeId;
        this.tagTypeId = tagTypeId;
        this.inputTypeId = inputTypeId;
        this.data = data;
    }
    /**
     * Every field except id stays null, so getters such as getMeasurementPoint or getName return
     * null until the setters are called.
     */
    public Tag(Integer id){
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getChannel() {
        return channel;
    }

    public void setChannel(Integer channel) {
        this.channel = channel;
    }

    public Integer getHardwareSubIndex() {
        return hardwareSubIndex;
    }

    public void setHardwareSubIndex(Integer hardwareSubIndex) {
        this.hardwareSubIndex = hardwareSubIndex;
    }

    public MeasurementPoint getMeasurementPoint() {
        return measurementPoint;
    }

    public void setMeasurementPoint(MeasurementPoint measurementPoint) {
        this.measurementPoint = measurementPoint;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getSensorTypeId() {
        return sensorTypeId;
    }

    public void setSensorTypeId(Integer sensorTypeId) {
        this.sensorTypeId = sensorTypeId;
    }

    public SensorType getSensorType() {
        return sensorType;
    }

    public void setSensorType(SensorType sensorType) {
        this.sensorType = sensorType;
    }

    public Integer getTagTypeId() {
        return tagTypeId;
    }

    public void setTagTypeId(Integer tagTypeId) {
        this.tagTypeId = tagTypeId;
    }

    public TagType getTagType() {
        return tagType;
    }

    public void setTagType(TagType tagType) {
        this.tagType = tagType;
    }

    public Integer getInputTypeId() {
        return inputTypeId;
    }

    public void setInputTypeId(Integer inputTypeId) {
        this.inputTypeId = inputTypeId;
    }

    public InputType getInputType() {
        return inputType;
    }

    public void setInputType(InputType inputType) {
        this.inputType = inputType;
    }

    public String getMeasurementUnit() {
        return measurementUnit;
    }

    public void setMeasurementUnit(String measurementUnit) {
        this.measurementUnit = measurementUnit;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
