/*
 * Converts locally stored entities into the network models sent to the API, building nested object
 * graphs from the top down. A closed field operation carries its materials, its identified reasons
 * and its site. The site carries units, units carry devices, devices carry tags, and each tag
 * carries its measurement point with that point's attributes. Every converter returns null for
 * null input. Each list loop drops null results, so the lists it builds are never null but may be
 * empty. Related entities are mostly referenced by API id, and reasons and measurement point
 * attributes are filtered along the way.
 */
package pt.isa.lynx.activities.syncManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pt.isa.lynx.localstorage.enums.FieldOperationStatusEnum;
import pt.isa.lynx.localstorage.enums.Permission;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.FieldOperationsIdentifiedReasons;
import pt.isa.lynx.localstorage.models.MeasurementPointAttributeKeyMeasurementPointType;
import pt.isa.lynx.network.models.CancelFieldOperation;
import pt.isa.lynx.network.models.Data;
import pt.isa.lynx.network.models.Device;
import pt.isa.lynx.network.models.DeviceStatus;
import pt.isa.lynx.network.models.FieldOperationIdentifiedReason;
import pt.isa.lynx.network.models.FieldOperationReason;
import pt.isa.lynx.network.models.Firmware;
import pt.isa.lynx.network.models.Material;
import pt.isa.lynx.network.models.MaterialType;
import pt.isa.lynx.network.models.MeasurementPoint;
import pt.isa.lynx.network.models.MeasurementPointAttribute;
import pt.isa.lynx.network.models.SimCard;
import pt.isa.lynx.network.models.Site;
import pt.isa.lynx.network.models.Tag;
import pt.isa.lynx.network.models.Unit;
import pt.isa.lynx.network.models.UnitStatus;
import pt.isa.lynx.network.models.User;

/**
 * Holds only static converters and is declared abstract, so callers use the methods directly
 * without creating an instance.
 */
public abstract class LocalToApiMappers {

    /**
     * Builds the payload for closing a field operation: executed date, observations, converted
     * materials, the identified reasons allowed for the CLOSE status, and the full site tree.
     */
    public static pt.isa.lynx.network.models.FieldOperation fromEntityClose(FieldOperation entityFieldOperation){

        if (entityFieldOperation == null) {
            return null;
        }

        // The list starts empty rather than null, so an operation with no materials still sends an
        // empty material list.
        List<Material> apiMaterials = new ArrayList<Material>();
        List<pt.isa.lynx.localstorage.models.Material> material = entityFieldOperation.getMaterial();
        if (material != null) {
            for (pt.isa.lynx.localstorage.models.Material material1 : material) {
                Material apiMaterial = fromEntity(material1);
                if (apiMaterial != null) {
                    apiMaterials.add(apiMaterial);
                }
            }
        }

        List<FieldOperationIdentifiedReason> identifiedReasons = new ArrayList<FieldOperationIdentifiedReason>();
        List<FieldOperationsIdentifiedReasons> fieldOperationsIdentifiedReasons = entityFieldOperation.getFieldOperationsIdentifiedReasons();
        if (fieldOperationsIdentifiedReasons != null) {
            for (FieldOperationsIdentifiedReasons fieldOperationsIdentifiedReasons1 : fieldOperationsIdentifiedReasons) {
                // Passing CLOSE makes the reason converter return null for any reason that is not
                // used with that status, and such entries are left out here.
                FieldOperationIdentifiedReason identifiedReason = fromEntity(fieldOperationsIdentifiedReasons1, FieldOperationStatusEnum.CLOSE);
                if (identifiedReason != null) {
                    identifiedReasons.add(identifiedReason);
                }
            }
        }

        // The site is converted with all of its units, devices and tags nested inside; a null site
        // yields a null site field.
        return new pt.isa.lynx.network.models.FieldOperation(
            entityFieldOperation.getApiId(),
            entityFieldOperation.getExecutedDate(),
            apiMaterials,
            identifiedReasons,
            entityFieldOperation.getObservations(),
            fromEntity(entityFieldOperation.getSite())
        );
    }

    /**
     * Builds the cancel payload, which uses the shorter four-argument field operation constructor
     * with no materials and no site, and wraps the result in a CancelFieldOperation.
     */
    public static CancelFieldOperation fromEntityCancel(FieldOperation entityFieldOperation){

        if (entityFieldOperation == null) {
            return null;
        }

        List<FieldOperationIdentifiedReason> list = new ArrayList<FieldOperationIdentifiedReason>();
        List<FieldOperationsIdentifiedReasons> fieldOperationsIdentifiedReasons = entityFieldOperation.getFieldOperationsIdentifiedReasons();
        if (fieldOperationsIdentifiedReasons != null) {
            for (FieldOperationsIdentifiedReasons fieldOperationsIdentifiedReasons1 : fieldOperationsIdentifiedReasons) {
                if (fieldOperationsIdentifiedReasons1.getFieldOperationReason() != null) {
                    // The CANCEL status keeps only reasons flagged for cancelling. For example, a
                    // reason used only with CLOSE is dropped from this list even though the
                    // closing payload would include it.
                    FieldOperationIdentifiedReason identifiedReason = fromEntity(fieldOperationsIdentifiedReasons1, FieldOperationStatusEnum.CANCEL);
                    if (identifiedReason != null) {
                        list.add(identifiedReason);
                    }
                }
            }
        }

        return new CancelFieldOperation(new pt.isa.lynx.network.models.FieldOperation(
            entityFieldOperation.getApiId(),
            entityFieldOperation.getExecutedDate(),
            list,
            entityFieldOperation.getObservations()
        ));
    }

    /**
     * Copies the site's API id and coordinates and converts each of its units in order, skipping
     * any that convert to null.
     */
    public static Site fromEntity(pt.isa.lynx.localstorage.models.Site entity) {
        if (entity == null) {
            return null;
        }
        List<Unit> list = new ArrayList<Unit>();
        List<pt.isa.lynx.localstorage.models.Unit> units = entity.getUnits();
        if (units != null) {
            for (pt.isa.lynx.localstorage.models.Unit unit : units) {
                Unit apiUnit = fromEntity(unit);
                if (apiUnit != null) {
                    list.add(apiUnit);
                }
            }
        }
        return new Site(
                entity.getApiId(),
                entity.getLatitude(),
                entity.getLongitude(),
                list
        );
    }

    public static Unit fromEntity(pt.isa.lynx.localstorage.models.Unit entity) {
        if (entity == null) {
            return null;
        }
        // Devices are converted recursively, so the unit's payload includes each device's tags as
        // well.
        List<Device> list = new ArrayList<Device>();
        List<pt.isa.lynx.localstorage.models.Device> devices = entity.getDevices();
        if (devices != null) {
            for (pt.isa.lynx.localstorage.models.Device device : devices) {
                Device apiDevice = fromEntity(device);
                if (apiDevice != null) {
                    list.add(apiDevice);
                }
            }
        }
        // The site and unit type are sent as API ids, or null when the relation is absent. The
        // firmware version string goes through the String converter, which turns a null or empty
        // version into a null firmware.
        return new Unit(
                entity.getApiId(),
                entity.getName(),
                entity.getHardwareId(),
                entity.getSite() != null ? entity.getSite().getApiId() : null,
                entity.getUnitType() != null ? entity.getUnitType().getApiId() : null,
                entity.getReference(),
                fromEntity(entity.getSimCard()),
                fromEntity(entity.getFirmwareVersion()),
                list
        );
    }

    public static Device fromEntity(pt.isa.lynx.localstorage.models.Device entity) {
        if (entity == null) {
            return null;
        }
        // Tags are converted with their measurement points, so a device's payload can reach down
        // to measurement point attributes.
        List<Tag> list = new ArrayList<Tag>();
        List<pt.isa.lynx.localstorage.models.Tag> localTags = entity.getTags();
        if (localTags != null) {
            for (pt.isa.lynx.localstorage.models.Tag tag : localTags) {
                Tag apiTag = fromEntity(tag);
                if (apiTag != null) {
                    list.add(apiTag);
                }
            }
        }
        // The device type is referenced by API id only, and the refurbished flag is copied as is.
        return new Device(
                entity.getApiId(),
                entity.getName(),
                entity.getReference(),
                entity.getHardwareId(),
                entity.getDeviceType() != null ? entity.getDeviceType().getApiId() : null,
                list,
                entity.isRefurbished()
        );
    }

    public static Tag fromEntity(pt.isa.lynx.localstorage.models.Tag entity) {
        if (entity == null) {
            return null;
        }
        // The reading block is created only when a read value exists. A tag that has only an SMS
        // value and date, with no read value, sends null data and loses those SMS fields.
        Data data = null;
        if (entity.getValueRead() != null) {
            data = new Data(
                entity.getValueSms(), entity.getValueSmsDate(), entity.getValueRead(), entity.getValueReadDate()
            );
        }
        // The sensor type, tag type and input type are each reduced to their API id, or null when
        // unset; the measurement point is converted in full.
        return new Tag(
                entity.getApiId(),
                entity.getChannel(),
                entity.getHardwareSubIndex(),
                fromEntity(entity.getMeasurementPoint()),
                entity.getName(),
                entity.getSensorType() != null ? entity.getSensorType().getApiId() : null,
                entity.getTagType() != null ? entity.getTagType().getApiId() : null,
                entity.getInputType() != null ? entity.getInputType().getApiId() : null,
                data
        );
    }

    /**
     * Converts a measurement point but keeps only those attributes whose key is writable for the
     * point's type.
     */
    public static MeasurementPoint fromEntity(pt.isa.lynx.localstorage.models.MeasurementPoint entity) {
        if (entity == null) {
            return null;
        }
        List<MeasurementPointAttribute> list = new ArrayList<MeasurementPointAttribute>();
        List<pt.isa.lynx.localstorage.models.MeasurementPointAttribute> localAttributes = entity.getMeasurementPointAttributes();
        if (localAttributes != null) {
            for (pt.isa.lynx.localstorage.models.MeasurementPointAttribute attribute : localAttributes) {
                // The key and permission entries for the point's type are looked up for each
                // attribute. A null or empty result drops that attribute, and so does an attribute
                // with no key.
                List<MeasurementPointAttributeKeyMeasurementPointType> listAttributeKeyType = MeasurementPointAttributeKeyMeasurementPointType.getMeasurementPointAttributeKeyMeasurementPointType(entity.getMeasurementPointType());
                if (listAttributeKeyType != null) {
                    if (!listAttributeKeyType.isEmpty() && attribute.getMeasurementPointAttributeKey() != null) {
                        // Only attributes whose key is writable for this measurement point type are sent
                        String permission = null;
                        // The first entry whose key id matches the attribute's key id decides the
                        // permission, and the loop stops there. For example, for an attribute with
                        // key id 7, an entry for key 7 with permission W sends the attribute. An
                        // entry for key 7 with any other permission, or no entry for key 7 at all,
                        // leaves it out.
                        Iterator<MeasurementPointAttributeKeyMeasurementPointType> iterator = listAttributeKeyType.iterator();
                        while (iterator.hasNext()) {
                            MeasurementPointAttributeKeyMeasurementPointType measurementPointAttributeKeyType = iterator.next();
                            if (measurementPointAttributeKeyType.getMeasurementPointAttributeKey() != null && measurementPointAttributeKeyType.getMeasurementPointAttributeKey().getId().equals(attribute.getMeasurementPointAttributeKey().getId())) {
                                permission = measurementPointAttributeKeyType.getPermission();
                                break;
                            }
                        }
                        if (permission != null && permission.equals(Permission.W.toString())) {
                            MeasurementPointAttribute apiAttribute = fromEntity(attribute);
                            if (apiAttribute != null) {
                                list.add(apiAttribute);
                            }
                        }
                    }
                }
            }
        }

        // Both the API id and the local id of the point are passed; the site and the measurement
        // point type are sent by API id.
        return new MeasurementPoint(
                entity.getApiId(),
                entity.getId(),
                entity.getDescription(),
                entity.getSite() != null ? entity.getSite().getApiId() : null,
                entity.getMeasurementPointType() != null ? entity.getMeasurementPointType().getApiId() : null,
                list
        );
    }

    public static MeasurementPointAttribute fromEntity(pt.isa.lynx.localstorage.models.MeasurementPointAttribute entity) {
        if (entity == null) {
            return null;
        }
        // The attribute's key is referenced only by API id, and the value is copied unchanged.
        return new MeasurementPointAttribute(
                entity.getApiId(),
                entity.getValue(),
                entity.getMeasurementPointAttributeKey() != null ? entity.getMeasurementPointAttributeKey().getApiId() : null
        );
    }

    public static Material fromEntity(pt.isa.lynx.localstorage.models.Material entity) {
        if (entity == null) {
            return null;
        }
        // The material type and the owning field operation are sent by API id, along with the
        // serial number and the added flag.
        return new Material(
                entity.getApiId(),
                entity.getMaterialType() != null ? entity.getMaterialType().getApiId() : null,
                entity.getSerialNumber(),
                entity.isAdded(),
                entity.getFieldOperation() != null ? entity.getFieldOperation().getApiId() : null
        );
    }

    public static MaterialType fromEntity(pt.isa.lynx.localstorage.models.MaterialType entity) {
        if (entity == null) {
            return null;
        }
        // Copies the reference, the name and the obsolete and serial-required flags unchanged.
        return new MaterialType(
                entity.getApiId(),
                entity.getReference(),
                entity.getName(),
                entity.isObselete(),
                entity.isNeedSerial()
        );
    }

    /**
     * Returns null when the entry has no reason, when the reason is not used with the given
     * status, or when the reason fails to convert. Otherwise it attaches only the targets that the
     * reason is flagged for.
     */
    public static FieldOperationIdentifiedReason fromEntity(FieldOperationsIdentifiedReasons entity, FieldOperationStatusEnum status) {
        if (entity == null || entity.getFieldOperationReason() == null) {
            return null;
        }

        if (!entity.getFieldOperationReason().IsUsedWithStatus(status)) {
            return null;
        }

        FieldOperationReason fieldOperationReason = fromEntity(entity.getFieldOperationReason());

        if (fieldOperationReason == null) {
            return null;
        }


        MeasurementPoint measurementPoint = null;
        // The measurement point is converted only for reasons marked for use on measurement
        // points; otherwise its id stays null even if the entry has one.
        if (entity.getFieldOperationReason().isToUseInMeasurementPoint()) {
            measurementPoint = fromEntity(entity.getMeasurementPoint());
        }

        Device device = null;
        Unit unit = null;
        // The device and the unit share the same flag, so both are included together or both stay
        // null. Each is converted with its full nested tree.
        if (entity.getFieldOperationReason().isToUseInUnit()) {
            device = fromEntity(entity.getDevice());
            unit = fromEntity(entity.getUnit());
        }

        // The ids are read back from the converted objects, so a missing target yields a null id.
        // The device and unit are sent both as ids and as full objects, but the measurement point
        // is sent only as an id.
        return new FieldOperationIdentifiedReason(
                fieldOperationReason.getId(),
                measurementPoint != null ? measurementPoint.getId() : null,
                device != null ? device.getId() : null,
                device,
                unit != null ? unit.getId() : null,
                unit
        );
    }

    public static FieldOperationReason fromEntity(pt.isa.lynx.localstorage.models.FieldOperationReason entity) {
        if (entity == null) {
            return null;
        }
        // Only the reason's API id and code are sent; the status and target flags checked above
        // are not part of the payload.
        return new FieldOperationReason(
                entity.getApiId(),
                entity.getCode()
        );
    }
    public static UnitStatus fromEntity(pt.isa.lynx.localstorage.models.UnitStatus entity) {
        if (entity == null) {
            return null;
        }
        // Sends the unit status's API id, code and description.
        return new UnitStatus(
                entity.getApiId(),
                entity.getCode(),
                entity.getDescription()
        );
    }

    public static User fromEntity(pt.isa.lynx.localstorage.models.User entity) {
        if (entity == null) {
            return null;
        }
        // Sends the user's API id, email, name and phone.
        return new User(
                entity.getApiId(),
                entity.getEmail(),
                entity.getName(),
                entity.getPhone()
        );
    }

    public static DeviceStatus fromEntity(pt.isa.lynx.localstorage.models.DeviceStatus entity) {
        if (entity == null) {
            return null;
        }
        // Sends the device status's API id, code and description.
        return new DeviceStatus(
                entity.getApiId(),
                entity.getCode(),
                entity.getDescription()
        );
    }

    public static SimCard fromEntity(pt.isa.lynx.localstorage.models.SimCard entity) {
        if (entity == null) {
            return null;
        }
        // Sends the SIM card's API id and number.
        return new SimCard(
                entity.getApiId(),
                entity.getNumber()
        );
    }

    /**
     * Wraps a firmware version string. Both null and empty strings give null, so a unit with a
     * blank version sends no firmware object.
     */
    public static Firmware fromEntity(String entity) {
        if (entity == null || entity.isEmpty()) {
            return null;
        }
        return new Firmware(
                entity
        );
    }

}
