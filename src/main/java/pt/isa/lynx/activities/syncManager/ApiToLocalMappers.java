/*
 * Converts network-layer model objects into local-storage models, and refreshes existing local
 * records from newer network copies. It does this through static overloads named fromEntity and
 * fromEntityUpdate, and the compiler picks one by argument type. Each fromEntity builds a new
 * local object from the network fields. Related local objects such as protocols, types, sites,
 * customers, users and states are looked up by the caller and passed in. Most fromEntityUpdate
 * methods first check that both records correspond, either by id or by code, and copy fields only
 * on a match. Every update returns the same local instance it received, and no state is kept
 * between calls.
 */
package pt.isa.lynx.activities.syncManager;

import pt.isa.lynx.localstorage.enums.JobState;
import pt.isa.lynx.localstorage.enums.SyncState;
import pt.isa.lynx.localstorage.models.ConfigurationTemplateDeviceType;
import pt.isa.lynx.localstorage.models.ConfigurationTemplateUnitType;
import pt.isa.lynx.localstorage.models.Customer;
import pt.isa.lynx.localstorage.models.Device;
import pt.isa.lynx.localstorage.models.DeviceStatus;
import pt.isa.lynx.localstorage.models.DeviceType;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.FieldOperationReason;
import pt.isa.lynx.localstorage.models.FieldOperationStatus;
import pt.isa.lynx.localstorage.models.FieldOperationType;
import pt.isa.lynx.localstorage.models.HierarchyUnitTypeDeviceType;
import pt.isa.lynx.localstorage.models.HierarchyUnitTypeDeviceTypeInputType;
import pt.isa.lynx.localstorage.models.HierarchyVersion;
import pt.isa.lynx.localstorage.models.InputType;
import pt.isa.lynx.localstorage.models.KeyType;
import pt.isa.lynx.localstorage.models.Material;
import pt.isa.lynx.localstorage.models.MaterialType;
import pt.isa.lynx.localstorage.models.MeasurementPoint;
import pt.isa.lynx.localstorage.models.MeasurementPointAttribute;
import pt.isa.lynx.localstorage.models.MeasurementPointAttributeKey;
import pt.isa.lynx.localstorage.models.MeasurementPointCategory;
import pt.isa.lynx.localstorage.models.MeasurementPointType;
import pt.isa.lynx.localstorage.models.MeasurementUnit;
import pt.isa.lynx.localstorage.models.MeasurementUnitCategory;
import pt.isa.lynx.localstorage.models.MobileNetwork;
import pt.isa.lynx.localstorage.models.ProductType;
import pt.isa.lynx.localstorage.models.SensorType;
import pt.isa.lynx.localstorage.models.Setting;
import pt.isa.lynx.localstorage.models.SimCard;
import pt.isa.lynx.localstorage.models.Site;
import pt.isa.lynx.localstorage.models.Tag;
import pt.isa.lynx.localstorage.models.TagType;
import pt.isa.lynx.localstorage.models.Unit;
import pt.isa.lynx.localstorage.models.UnitProtocol;
import pt.isa.lynx.localstorage.models.UnitStatus;
import pt.isa.lynx.localstorage.models.UnitType;
import pt.isa.lynx.localstorage.models.User;

/**
 * Declared abstract and holding only static methods, so it is not instantiated. Local and network
 * classes share simple names, so every network type is written fully qualified. The update
 * overloads take their local and network arguments in differing orders, and the compiler tells
 * them apart because the two types are distinct classes.
 */
public abstract class ApiToLocalMappers {

    /**
     * Builds the local Customer from just the network id and name; a null customerApi throws
     * NullPointerException on the first getter call.
     */
    public static Customer fromEntity(pt.isa.lynx.network.models.Customer customerApi) {
        return new Customer(customerApi.getId(), customerApi.getName());
    }

    public static Customer fromEntityUpdate(Customer localEntity, pt.isa.lynx.network.models.Customer apiEntity) {
        // Matches on id with ==, not on code. With local apiId 7 and network id 7 the name is
        // copied; with network id 8 the record comes back as it was. The apiId itself is never
        // rewritten here.
        if (localEntity.getApiId() == apiEntity.getId()) {
            localEntity.setName(apiEntity.getName());
        }
        return localEntity;
    }

    public static MobileNetwork fromEntity(pt.isa.lynx.network.models.MobileNetwork mobileNetworkApi) {
        // Passes all seven network fields, the password included, to the local constructor in its
        // positional order, with no conversion of any value.
        return new MobileNetwork(mobileNetworkApi.getId(), mobileNetworkApi.getName(),
                mobileNetworkApi.getApn(), mobileNetworkApi.getUser(), mobileNetworkApi.getPassword(), mobileNetworkApi.getMessageCenter(), mobileNetworkApi.getServerPhone());
    }

    public static MobileNetwork fromEntityUpdate(MobileNetwork localEntity, pt.isa.lynx.network.models.MobileNetwork apiEntity) {
        // Id-matched like Customer. On a match, every field except the id is overwritten, so
        // whatever the network sends, including an empty value, replaces the local one.
        if (localEntity.getApiId() == apiEntity.getId()) {
            localEntity.setName(apiEntity.getName());
            localEntity.setApn(apiEntity.getApn());
            localEntity.setUser(apiEntity.getUser());
            localEntity.setPassword(apiEntity.getPassword());
            localEntity.setMessageCenter(apiEntity.getMessageCenter());
            localEntity.setServerPhone(apiEntity.getServerPhone());
        }
        return localEntity;
    }


    public static Setting fromEntity(pt.isa.lynx.network.models.Setting settingApi) {
        return new Setting(settingApi.getId(), settingApi.getCode(), settingApi.getDescription());
    }

    /**
     * The protocol is not read from unitTypeApi. The caller supplies the local UnitProtocol it has
     * already resolved, and this method stores it as given.
     */
    public static UnitType fromEntity(pt.isa.lynx.network.models.UnitType unitTypeApi, UnitProtocol unitProtocol) {
        return new UnitType(unitTypeApi.getId(), unitTypeApi.getCode(), unitTypeApi.getDescription(), unitTypeApi.getHardwareIdRegEx(), unitProtocol);
    }

    public static UnitType fromEntityUpdate(UnitType localEntity, pt.isa.lynx.network.models.UnitType apiEntity, UnitProtocol protocol) {
        // Code-matched: two records correspond when their codes are equal, and then the local
        // apiId is replaced by the network id. For example, local code A with apiId 3 and network
        // code A with id 9 ends with apiId 9. The local code must be non-null, or equals throws
        // NullPointerException.
        if (localEntity.getCode().equals(apiEntity.getCode())) {
            localEntity.setApiId(apiEntity.getId());
            localEntity.setDescription(apiEntity.getDescription());
            localEntity.setHardwareIdRegEx(apiEntity.getHardwareIdRegEx());
            localEntity.setProtocol(protocol);
        }
        return localEntity;
    }

    /**
     * The owning UnitType is passed in by the caller and is not derived from the network object.
     */
    public static ConfigurationTemplateUnitType fromEntity(pt.isa.lynx.network.models.ConfigurationTemplateUnitType configurationTemplateUnitTypeApi, UnitType unitType) {
        return new ConfigurationTemplateUnitType(configurationTemplateUnitTypeApi.getId(), configurationTemplateUnitTypeApi.getCode(), configurationTemplateUnitTypeApi.getDescription(), configurationTemplateUnitTypeApi.getValue(), unitType);
    }

    public static ConfigurationTemplateUnitType fromEntityUpdate(ConfigurationTemplateUnitType localEntity, pt.isa.lynx.network.models.ConfigurationTemplateUnitType apiEntity) {
        // Id-matched; only description and value are refreshed. Code and the linked unit type keep
        // their local values even if the network copy differs.
        if (localEntity.getApiId() == apiEntity.getId()) {
            localEntity.setDescription(apiEntity.getDescription());
            localEntity.setValue(apiEntity.getValue());
        }
        return localEntity;
    }

    public static UnitStatus fromEntity(pt.isa.lynx.network.models.UnitStatus unitStatusApi) {
        return new UnitStatus(unitStatusApi.getId(), unitStatusApi.getCode(), unitStatusApi.getDescription());
    }

    public static UnitStatus fromEntityUpdate(UnitStatus localEntity, pt.isa.lynx.network.models.UnitStatus apiEntity) {
        // Same code-keyed pattern as UnitType: equal codes re-link the apiId and refresh the
        // description, and different codes leave the status untouched.
        if (localEntity.getCode().equals(apiEntity.getCode())) {
            localEntity.setApiId(apiEntity.getId());
            localEntity.setDescription(apiEntity.getDescription());
        }
        return localEntity;
    }

    public static DeviceStatus fromEntity(pt.isa.lynx.network.models.DeviceStatus deviceStatusApi) {
        return new DeviceStatus(deviceStatusApi.getId(), deviceStatusApi.getCode(), deviceStatusApi.getDescription());
    }

    public static DeviceStatus fromEntityUpdate(DeviceStatus localEntity, pt.isa.lynx.network.models.DeviceStatus apiEntity) {
        // Code-keyed exactly like UnitStatus, so the local code is the stable identity and the
        // server id may change underneath it.
        if (localEntity.getCode().equals(apiEntity.getCode())) {
            localEntity.setApiId(apiEntity.getId());
            localEntity.setDescription(apiEntity.getDescription());
        }
        return localEntity;
    }

    public static UnitProtocol fromEntity(pt.isa.lynx.network.models.UnitProtocol unitProtocolApi) {
        return new UnitProtocol(unitProtocolApi.getId(), unitProtocolApi.getCode(), unitProtocolApi.getDescription());
    }

    /**
     * Takes the network object first and the local one second, the reverse of UnitStatus and
     * DeviceStatus. The body otherwise follows the same code-keyed pattern.
     */
    public static UnitProtocol fromEntityUpdate(pt.isa.lynx.network.models.UnitProtocol apiEntity, UnitProtocol localEntity) {
        if (localEntity.getCode().equals(apiEntity.getCode())) {
            localEntity.setApiId(apiEntity.getId());
            localEntity.setDescription(apiEntity.getDescription());
        }
        return localEntity;
    }

    /**
     * Only the id comes from the network object. Both linked types are supplied by the caller
     * rather than read from hierarchyUnitTypeDeviceTypeApi.
     */
    public static HierarchyUnitTypeDeviceType fromEntity(pt.isa.lynx.network.models.HierarchyUnitTypeDeviceType hierarchyUnitTypeDeviceTypeApi, UnitType unitType, DeviceType deviceType) {
        return new HierarchyUnitTypeDeviceType(hierarchyUnitTypeDeviceTypeApi.getId(), unitType, deviceType);
    }

    public static HierarchyUnitTypeDeviceType fromEntityUpdate(pt.isa.lynx.network.models.HierarchyUnitTypeDeviceType source, HierarchyUnitTypeDeviceType localEntity, UnitType unitType, DeviceType deviceType) {
        // The network id sits on the left of == here. On a match, both links are replaced with the
        // caller's objects, whatever they are.
        if (source.getId() == localEntity.getApiId()) {
            localEntity.setUnitType(unitType);
            localEntity.setDeviceType(deviceType);
        }
        return localEntity;
    }

    public static HierarchyUnitTypeDeviceTypeInputType fromEntity(pt.isa.lynx.network.models.HierarchyUnitTypeDeviceTypeInputType hierarchyApi, HierarchyUnitTypeDeviceType hierarchy, InputType inputType) {
        // Positional order matters: input and the default flag come before the two links, and
        // channel name and number come after them.
        return new HierarchyUnitTypeDeviceTypeInputType(hierarchyApi.getId(), hierarchyApi.getInput(), hierarchyApi.isDefault(), hierarchy, inputType, hierarchyApi.getChannelName(), hierarchyApi.getChannelNumber());
    }

    public static HierarchyUnitTypeDeviceTypeInputType fromEntityUpdate(pt.isa.lynx.network.models.HierarchyUnitTypeDeviceTypeInputType source, HierarchyUnitTypeDeviceTypeInputType local, HierarchyUnitTypeDeviceType hierarchy, InputType inputType) {
        // Id-matched. On a match, both links and all four scalar fields are replaced in one pass,
        // with no partial update.
        if (local.getApiId() == source.getId()) {
            local.setHierarchyUnitTypeDeviceType(hierarchy);
            local.setInputType(inputType);
            local.setDefault(source.isDefault());
            local.setInput(source.getInput());
            local.setChannelName(source.getChannelName());
            local.setChannelNumber(source.getChannelNumber());
        }
        return local;
    }


    public static ConfigurationTemplateDeviceType fromEntity(pt.isa.lynx.network.models.ConfigurationTemplateDeviceType source, HierarchyUnitTypeDeviceType hierarchy) {
        // The hierarchy link is supplied by the caller. Code, description, value and protocol
        // configuration are copied verbatim from source.
        return new ConfigurationTemplateDeviceType(source.getId(), source.getCode(), source.getDescription(), source.getValue(), source.getProtocolConfiguration(), hierarchy);
    }

    public static ConfigurationTemplateDeviceType fromEntityUpdate(pt.isa.lynx.network.models.ConfigurationTemplateDeviceType source, ConfigurationTemplateDeviceType target, HierarchyUnitTypeDeviceType hierarchy) {
        // Id-matched, yet the code is overwritten too. This differs from the code-keyed types,
        // where the code is the key and is never changed by an update.
        if (target.getApiId() == source.getId()) {
            target.setCode(source.getCode());
            target.setDescription(source.getDescription());
            target.setValue(source.getValue());
            target.setProtocolConfiguration(source.getProtocolConfiguration());
            target.setHierarchyUnitTypeDeviceType(hierarchy);
        }
        return target;
    }

    /**
     * The record is just a wrapped int, so there is no id or code to carry over.
     */
    public static HierarchyVersion fromEntity(int source) {
        return new HierarchyVersion(source);
    }

    public static HierarchyVersion fromEntityUpdate(int source, HierarchyVersion target) {
        // Has no match check: the stored version is always replaced. A target at 4 with source 5
        // becomes 5, and a source of 3 would move it back down to 3.
        target.setVersion(source);
        return target;
    }

    public static SensorType fromEntity(pt.isa.lynx.network.models.SensorType source) {
        // Copies the config character and the minimum and maximum values unchanged, with no range
        // check between them.
        return new SensorType(source.getId(), source.getCode(), source.getDescription(), source.getConfigChar(), source.getMinimumValue(), source.getMaximumValue());
    }

    public static SensorType fromEntityUpdate(SensorType target, pt.isa.lynx.network.models.SensorType source) {
        // Code-keyed. On a match the apiId is re-linked and the description, config character and
        // both bounds are overwritten.
        if (target.getCode().equals(source.getCode())) {
            target.setApiId(source.getId());
            target.setDescription(source.getDescription());
            target.setConfigChar(source.getConfigChar());
            target.setMinimumValue(source.getMinimumValue());
            target.setMaximumValue(source.getMaximumValue());
        }
        return target;
    }


    public static DeviceType fromEntity(pt.isa.lynx.network.models.DeviceType source) {
        // Copies the two flags, both ERP references and the hardware-id pattern straight from the
        // network object.
        return new DeviceType(source.getId(), source.getCode(), source.getDescription(), source.isObsolete(), source.isUnitExtension(), source.getReferenceERP(), source.getRefurbishedReferenceERP(), source.getRegExHardwareId());
    }

    public static DeviceType fromEntityUpdate(DeviceType target, pt.isa.lynx.network.models.DeviceType source) {
        // Code-keyed like SensorType. Both flags go through setIs… setters, and every other
        // non-code field is overwritten on a match.
        if (target.getCode().equals(source.getCode())) {
            target.setApiId(source.getId());
            target.setDescription(source.getDescription());
            target.setIsObsolete(source.isObsolete());
            target.setIsUnitExtension(source.isUnitExtension());
            target.setReferenceERP(source.getReferenceERP());
            target.setRefurbishedReferenceERP(source.getRefurbishedReferenceERP());
            target.setRegExHardwareId(source.getRegExHardwareId());
        }
        return target;
    }

    public static Device fromEntity(pt.isa.lynx.network.models.Device source, DeviceType deviceType, Unit unit) {
        // Device type and unit are resolved by the caller, while refurbished is read from source.
        return new Device(source.getId(), source.getName(), source.getReference(), source.getHardwareId(), deviceType, unit, source.getRefurbished());
    }

    public static Device fromEntityUpdate(Device target, pt.isa.lynx.network.models.Device source, DeviceType deviceType, Unit unit) {
        // Null-safe id match with equals: if either id is null nothing is copied, so a local
        // device without an apiId is never overwritten. Equal non-null ids replace every field and
        // both links.
        if (target.getApiId() != null && source.getId() != null && target.getApiId().equals(source.getId())) {
            target.setName(source.getName());
            target.setReference(source.getReference());
            target.setHardwareId(source.getHardwareId());
            target.setDeviceType(deviceType);
            target.setUnit(unit);
            target.setRefurbished(source.getRefurbished());
        }
        return target;
    }

    public static Tag fromEntity(pt.isa.lynx.network.models.Tag source, SensorType sensorType, TagType tagType, InputType inputType, Device device, MeasurementPoint measurementPoint) {
        // The measurement unit is taken directly from the network tag. TagType, by contrast,
        // receives a local MeasurementUnit object from the caller.
        return new Tag(source.getId(), source.getChannel(), source.getHardwareSubIndex(), source.getName(), sensorType, tagType, inputType, device, measurementPoint, source.getMeasurementUnit());
    }

    public static Tag fromEntityUpdate(pt.isa.lynx.network.models.Tag source, Tag target, SensorType sensorType, TagType tagType, InputType inputType, Device device, MeasurementPoint measurementPoint) {
        // Same null-safe equals guard as Device. On a match, all five links and the scalar fields,
        // including the measurement unit, are replaced.
        if (target.getApiId() != null && source.getId() != null && target.getApiId().equals(source.getId())) {
            target.setChannel(source.getChannel());
            target.setHardwareSubIndex(source.getHardwareSubIndex());
            target.setName(source.getName());
            target.setSensorType(sensorType);
            target.setTagType(tagType);
            target.setInputType(inputType);
            target.setDevice(device);
            target.setMeasurementPoint(measurementPoint);
            target.setMeasurementUnit(source.getMeasurementUnit());
        }
        return target;
    }

    /**
     * The measurement unit is the caller's local object, not a value read from source.
     */
    public static TagType fromEntity(pt.isa.lynx.network.models.TagType source, MeasurementUnit measurementUnit) {
        return new TagType(source.getId(), source.getCode(), source.getDescription(), measurementUnit);
    }

    public static TagType fromEntityUpdate(pt.isa.lynx.network.models.TagType source, TagType target, MeasurementUnit measurementUnit) {
        // Code-keyed, with the network object first. The apiId, description and measurement-unit
        // link are refreshed on a match.
        if (target.getCode().equals(source.getCode())) {
            target.setApiId(source.getId());
            target.setDescription(source.getDescription());
            target.setMeasurementUnit(measurementUnit);
        }
        return target;
    }

    public static InputType fromEntity(pt.isa.lynx.network.models.InputType source) {
        // Same three-field shape as the other lookup types: id, code and description.
        return new InputType(source.getId(), source.getCode(), source.getDescription());
    }

    public static InputType fromEntityUpdate(pt.isa.lynx.network.models.InputType source, InputType target) {
        // Code-keyed: equal codes re-link the apiId and refresh the description, and anything else
        // leaves the target as it was.
        if (target.getCode().equals(source.getCode())) {
            target.setApiId(source.getId());
            target.setDescription(source.getDescription());
        }
        return target;
    }

    public static KeyType fromEntity(pt.isa.lynx.network.models.KeyType source) {
        // Also copies the default pattern string as is, without compiling or checking it.
        return new KeyType(source.getId(), source.getCode(), source.getDescription(), source.getDefaultRegEx());
    }

    public static KeyType fromEntityUpdate(pt.isa.lynx.network.models.KeyType source, KeyType target) {
        // Code-keyed, and also refreshes the default pattern on a match.
        if (target.getCode().equals(source.getCode())) {
            target.setApiId(source.getId());
            target.setDescription(source.getDescription());
            target.setDefaultRegEx(source.getDefaultRegEx());
        }
        return target;
    }


    public static MeasurementUnit fromEntity(pt.isa.lynx.network.models.MeasurementUnit source) {
        // Copies the short name alongside code and description.
        return new MeasurementUnit(source.getId(), source.getCode(), source.getDescription(), source.getSmallName());
    }

    public static MeasurementUnit fromEntityUpdate(pt.isa.lynx.network.models.MeasurementUnit source, MeasurementUnit target) {
        // Code-keyed. On a match the apiId, description and short name are overwritten.
        if (target.getCode().equals(source.getCode())) {
            target.setApiId(source.getId());
            target.setDescription(source.getDescription());
            target.setSmallName(source.getSmallName());
        }
        return target;
    }

    public static MeasurementUnitCategory fromEntity(pt.isa.lynx.network.models.MeasurementUnitCategory source) {
        return new MeasurementUnitCategory(source.getId(), source.getCode(), source.getDescription());
    }

    public static MeasurementPoint fromEntity(pt.isa.lynx.network.models.MeasurementPoint source, MeasurementPointType measurementPointType, Site site) {
        // Type and site are the caller's local objects; only id and description come from source.
        return new MeasurementPoint(source.getId(), source.getDescription(), measurementPointType, site);
    }

    public static MeasurementPoint fromEntityUpdate(pt.isa.lynx.network.models.MeasurementPoint source, MeasurementPoint target, MeasurementPointType measurementPointType, Site site) {
        // Null-safe equals match like Device. On a match, description, type and site are all
        // replaced.
        if (target.getApiId() != null && source.getId() != null && target.getApiId().equals(source.getId())) {
            target.setDescription(source.getDescription());
            target.setMeasurementPointType(measurementPointType);
            target.setSite(site);
        }
        return target;
    }

    public static MeasurementPointAttribute fromEntity(pt.isa.lynx.network.models.MeasurementPointAttribute source, MeasurementPointAttributeKey measurementPointAttributeKey, MeasurementPoint measurementPoint) {
        // Key and owning point are supplied by the caller, and only id and value come from source.
        return new MeasurementPointAttribute(source.getId(), source.getValue(), measurementPointAttributeKey, measurementPoint);
    }

    public static MeasurementPointAttribute fromEntityUpdate(pt.isa.lynx.network.models.MeasurementPointAttribute source, MeasurementPointAttribute target, MeasurementPointAttributeKey measurementPointAttributeKey, MeasurementPoint measurementPoint) {
        // After both null checks, compares intValue() of each id. Two separate boxed objects
        // holding the same number therefore still match.
        if (target.getApiId() != null && source.getId() != null && target.getApiId().intValue() == source.getId().intValue()) {
            target.setValue(source.getValue());
            target.setMeasurementPointAttributeKey(measurementPointAttributeKey);
            target.setMeasurementPoint(measurementPoint);
        }
        return target;
    }

    public static MeasurementPointAttributeKey fromEntity(pt.isa.lynx.network.models.MeasurementPointAttributeKey source, KeyType keyType) {
        // The key type is the caller's local object, and the pattern string is copied unchanged.
        return new MeasurementPointAttributeKey(source.getId(), source.getCode(), source.getDescription(), source.getRegEx(), keyType);
    }

    public static MeasurementPointAttributeKey fromEntityUpdate(MeasurementPointAttributeKey target, pt.isa.lynx.network.models.MeasurementPointAttributeKey source, KeyType keyType) {
        // Code-keyed, with the local object first. On a match the apiId, description, pattern and
        // key-type link are refreshed.
        if (target.getCode().equals(source.getCode())) {
            target.setApiId(source.getId());
            target.setDescription(source.getDescription());
            target.setRegEx(source.getRegEx());
            target.setKeyType(keyType);
        }
        return target;
    }

    public static MeasurementPointType fromEntity(pt.isa.lynx.network.models.MeasurementPointType source) {
        // Plain id, code and description mapping with nothing resolved by the caller.
        return new MeasurementPointType(source.getId(), source.getCode(), source.getDescription());
    }

    public static MeasurementPointType fromEntityUpdate(pt.isa.lynx.network.models.MeasurementPointType source, MeasurementPointType target) {
        // Code-keyed, with the network object first. Only the apiId and description can change.
        if (target.getCode().equals(source.getCode())) {
            target.setApiId(source.getId());
            target.setDescription(source.getDescription());
        }
        return target;
    }

    public static MeasurementPointCategory fromEntity(pt.isa.lynx.network.models.MeasurementPointCategory source) {
        // Plain id, code and description mapping.
        return new MeasurementPointCategory(source.getId(), source.getCode(), source.getDescription());
    }

    public static MeasurementPointCategory fromEntityUpdate(pt.isa.lynx.network.models.MeasurementPointCategory source, MeasurementPointCategory target) {
        // Code-keyed like MeasurementPointType, refreshing only the apiId and description.
        if (target.getCode().equals(source.getCode())) {
            target.setApiId(source.getId());
            target.setDescription(source.getDescription());
        }
        return target;
    }


    public static Unit fromEntity(pt.isa.lynx.network.models.Unit source, UnitType unitType, SimCard simCard, Site site) {
        // The trailing literals true and false are fixed by this mapper, not taken from source, so
        // every unit built here starts with those two flag values.
        return new Unit(source.getId(), source.getName(), source.getHardwareId(), unitType, source.getReference(), simCard, site, true, false);
    }

    public static Unit fromEntityUpdate(pt.isa.lynx.network.models.Unit source, Unit target, UnitType unitType, SimCard simCard, Site site) {
        // Null-safe equals match. Besides copying the network fields, a match resets three local
        // flags: original becomes true, sent-message becomes false and skip-validation becomes
        // false, discarding any local marking on the unit.
        if (target.getApiId() != null && source.getId() != null && target.getApiId().equals(source.getId())) {
            target.setName(source.getName());
            target.setHardwareId(source.getHardwareId());
            target.setUnitType(unitType);
            target.setReference(source.getReference());
            target.setSimCard(simCard);
            target.setSite(site);
            target.setOriginal(true);
            target.setSentMessage(false);
            target.setSkipValidation(false);
        }
        return target;
    }

    public static SimCard fromEntity(pt.isa.lynx.network.models.SimCard source) {
        // Keeps the mobile network as a raw id rather than a resolved local MobileNetwork.
        return new SimCard(source.getId(), source.getNumber(), source.getMobileNetworkId());
    }

    public static SimCard fromEntityUpdate(pt.isa.lynx.network.models.SimCard source, SimCard target) {
        // Guards source against null but not source.getId(). A null source leaves the target
        // unchanged, and a null network id just fails equals.
        if (target.getApiId() != null && source != null && target.getApiId().equals(source.getId())) {
            target.setNumber(source.getNumber());
            target.setMobileNetworkId(source.getMobileNetworkId());
        }
        return target;
    }

    public static Site fromEntity(pt.isa.lynx.network.models.Site source, Customer customer) {
        // Fourteen positional arguments. The customer is the caller's local object, and everything
        // else comes straight from source.
        return new Site(
                source.getId(),
                source.getName(),
                source.getAddress(),
                source.getCity(),
                source.getCountryId(),
                source.getZipCode(),
                source.getLatitude(),
                source.getLongitude(),
                source.getObservations(),
                source.getRegion(),
                customer,
                source.getExternalReference(),
                source.getPublicId(),
                source.getTimeZoneId());
    }

    public static Site fromEntityUpdate(Site localEntity, pt.isa.lynx.network.models.Site apiEntity, Customer customer) {
        // Id-matched with ==. On a match, all thirteen non-id fields, including the customer link,
        // are overwritten with the network values.
        if (localEntity.getApiId() == apiEntity.getId()) {
            localEntity.setName(apiEntity.getName());
            localEntity.setAddress(apiEntity.getAddress());
            localEntity.setCity(apiEntity.getCity());
            localEntity.setCountryId(apiEntity.getCountryId());
            localEntity.setZipCode(apiEntity.getZipCode());
            localEntity.setLatitude(apiEntity.getLatitude());
            localEntity.setLongitude(apiEntity.getLongitude());
            localEntity.setObservations(apiEntity.getObservations());
            localEntity.setRegion(apiEntity.getRegion());
            localEntity.setCustomer(customer);
            localEntity.setExternalReference(apiEntity.getExternalReference());
            localEntity.setPublicId(apiEntity.getPublicId());
            localEntity.setTimeZoneId(apiEntity.getTimeZoneId());
        }
        return localEntity;
    }


    public static FieldOperationReason fromEntity(pt.isa.lynx.network.models.FieldOperationReason fieldOperationReasonApi) {
        // Carries the two usage flags, for measurement point and for unit, as read from the
        // network.
        return new FieldOperationReason(fieldOperationReasonApi.getId(),
                fieldOperationReasonApi.getCode(), fieldOperationReasonApi.getDescription(), fieldOperationReasonApi.isToUseInMeasurementPoint(), fieldOperationReasonApi.isToUseInUnit());
    }

    public static FieldOperationReason fromEntityUpdate(FieldOperationReason local, pt.isa.lynx.network.models.FieldOperationReason api) {
        // Code-keyed. On a match the apiId, description and both usage flags are refreshed.
        if (local.getCode().equals(api.getCode())) {
            local.setApiId(api.getId());
            local.setDescription(api.getDescription());
            local.setToUseInMeasurementPoint(api.isToUseInMeasurementPoint());
            local.setToUseInUnit(api.isToUseInUnit());
        }
        return local;
    }

    public static FieldOperationStatus fromEntity(pt.isa.lynx.network.models.FieldOperationStatus fieldOperationStatusApi) {
        // Plain id, code and description mapping.
        return new FieldOperationStatus(fieldOperationStatusApi.getId(),
                fieldOperationStatusApi.getCode(), fieldOperationStatusApi.getDescription());
    }

    public static FieldOperationStatus fromEntityUpdate(FieldOperationStatus local, pt.isa.lynx.network.models.FieldOperationStatus api) {
        // Code-keyed, refreshing the apiId and description.
        if (local.getCode().equals(api.getCode())) {
            local.setApiId(api.getId());
            local.setDescription(api.getDescription());
        }
        return local;
    }


    public static MaterialType fromEntity(pt.isa.lynx.network.models.MaterialType materialtypeapi) {
        // Passes reference, name and the two flags in the constructor's order.
        return new MaterialType(materialtypeapi.getId(),
                materialtypeapi.getReference(), materialtypeapi.getName(), materialtypeapi.isObselete(), materialtypeapi.isNeedSerial());
    }

    public static MaterialType fromEntityUpdate(MaterialType local, pt.isa.lynx.network.models.MaterialType fromApi) {
        // Keyed on reference instead of code, so the local reference must be non-null. The name is
        // overwritten on a match, but the reference never is.
        if (local.getReference().equals(fromApi.getReference())) {
            local.setApiId(fromApi.getId());
            local.setName(fromApi.getName());
            local.setIsObselete(fromApi.isObselete());
            local.setNeedSerial(fromApi.isNeedSerial());
        }
        return local;
    }

    public static FieldOperation fromEntity(pt.isa.lynx.network.models.FieldOperation source, FieldOperationType fieldOperationType, JobState jobState, SyncState syncState, User user, Site site) {
        // Job state, sync state, user and site come from the caller, and a literal false is always
        // passed in the ninth position, so that flag is never read from the network.
        return new FieldOperation(source.getId(), fieldOperationType, source.getDateSchedule(), source.getExecutedDate(), source.getMoreInformation(), source.getObservations(), jobState, syncState, false, user, site);
    }

    public static FieldOperationType fromEntity(pt.isa.lynx.network.models.FieldOperationType source) {
        // Plain id, code and description mapping.
        return new FieldOperationType(source.getId(), source.getCode(), source.getDescription());
    }

    public static FieldOperationType fromEntityUpdate(FieldOperationType target, pt.isa.lynx.network.models.FieldOperationType source) {
        // Code-keyed, with the local object first, refreshing the apiId and description.
        if (target.getCode().equals(source.getCode())) {
            target.setApiId(source.getId());
            target.setDescription(source.getDescription());
        }
        return target;
    }

    public static User fromEntity(pt.isa.lynx.network.models.User source) {
        // Passes null in the fourth constructor position, so that field is never filled from the
        // network by this mapper.
        return new User(source.getId(), source.getName(), source.getEmail(), null, source.getPhone());
    }

    public static ProductType fromEntity(pt.isa.lynx.network.models.ProductType source) {
        // Customer and measurement-point category are stored as raw ids, not as resolved local
        // objects.
        return new ProductType(source.getId(), source.getDescription(), source.getCustomerId(), source.getMeasurementPointCategoryId());
    }

    public static ProductType fromEntityUpdate(pt.isa.lynx.network.models.ProductType source, ProductType target) {
        // Id-matched with ==. Description and both foreign ids are replaced on a match.
        if (target.getApiId() == source.getId()) {
            target.setDescription(source.getDescription());
            target.setCustomerId(source.getCustomerId());
            target.setMeasurementPointCategoryId(source.getMeasurementPointCategoryId());
        }
        return target;
    }

    // Materials are not mapped from the API.
    public static Material fromEntity(pt.isa.lynx.network.models.Material material) {
        // Callers receive null from this overload and must check the result before using it.
        return null;
    }

    // Field operations are left unchanged by API updates.
    public static FieldOperation fromEntityUpdate(FieldOperation target, FieldOperationType fieldOperationType, pt.isa.lynx.network.models.FieldOperation source, User technician) {
        // The type, source and technician arguments are accepted but none of them is read.
        return target;
    }

    /**
     * Returns the local material exactly as passed, and the network material is never read.
     */
    public static Material fromEntityUpdate(Material target, pt.isa.lynx.network.models.Material material) {
        return target;
    }
}
