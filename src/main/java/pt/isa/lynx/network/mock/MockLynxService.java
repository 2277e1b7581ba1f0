/*
 * Serves canned data for every LynxService call without touching the network. Each method builds
 * model objects, mostly taken from the static Mock* helper classes, and turns them into JSON with
 * a fresh Gson instance. It then hands the text to generateResponse, which wraps it in a Retrofit
 * Response with the chosen status code. No state is kept between calls, and most query and path
 * arguments do not change the answer. Login succeeds only for one fixed email, and calls that send
 * data either echo the posted object or reply with a JSON-encoded empty string.
 */
package pt.isa.lynx.network.mock;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import pt.isa.lynx.network.models.CancelFieldOperation;
import pt.isa.lynx.network.models.Customer;
import pt.isa.lynx.network.models.Device;
import pt.isa.lynx.network.models.DeviceStatus;
import pt.isa.lynx.network.models.DeviceType;
import pt.isa.lynx.network.models.FieldOperation;
import pt.isa.lynx.network.models.FieldOperationReason;
import pt.isa.lynx.network.models.FieldOperationStatus;
import pt.isa.lynx.network.models.FieldOperationType;
import pt.isa.lynx.network.models.HierarchyUnitTypeDeviceType;
import pt.isa.lynx.network.models.HierarchyVersion;
import pt.isa.lynx.network.models.InputType;
import pt.isa.lynx.network.models.KeyType;
import pt.isa.lynx.network.models.LastValue;
import pt.isa.lynx.network.models.LastValueEvent;
import pt.isa.lynx.network.models.Login;
import pt.isa.lynx.network.models.ManualReading;
import pt.isa.lynx.network.models.Material;
import pt.isa.lynx.network.models.MaterialType;
import pt.isa.lynx.network.models.MeasurementPointAttributeKey;
import pt.isa.lynx.network.models.MeasurementPointCategory;
import pt.isa.lynx.network.models.MeasurementPointType;
import pt.isa.lynx.network.models.MeasurementUnit;
import pt.isa.lynx.network.models.MobileNetwork;
import pt.isa.lynx.network.models.PaginationEntity;
import pt.isa.lynx.network.models.Photo;
import pt.isa.lynx.network.models.ProductType;
import pt.isa.lynx.network.models.SensorType;
import pt.isa.lynx.network.models.Session;
import pt.isa.lynx.network.models.TagType;
import pt.isa.lynx.network.models.Unit;
import pt.isa.lynx.network.models.UnitLastInfo;
import pt.isa.lynx.network.models.UnitProtocol;
import pt.isa.lynx.network.models.UnitStatus;
import pt.isa.lynx.network.models.UnitType;
import pt.isa.lynx.network.models.User;
import pt.isa.lynx.network.services.LynxService;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedFile;

public class MockLynxService implements LynxService {
    @Override
    public Response session(@Body Login login) {
        // The email is compared with equals on login.getEmail(), so the match is exact and
        // case-sensitive, and a null email throws NullPointerException before any response is
        // built.
        int statusCode;
        Session session;
        if (login.getEmail().equals("mockuser@mock.example")) {
            statusCode = 200;
            // Every successful login receives the same fixed Session values.
            session = new Session("fdsakj;asjklsdfal;asfd;sfasflkd;fas;ld", 30000L,"fdsajlk;sdfajfsadladfslkfsda");
        }
        else {
            statusCode = 401;
            // Gson writes a null session as the JSON literal null, so a 401 reply carries the body
            // null rather than an empty body.
            session = null;
        }
        return generateResponse(statusCode, new Gson().toJson(session, Session.class));
    }

    @Override
    public Response getUserFieldOperations(@Query("page") int page, @Query("page_size") int perPage) {
        int statusCode = 200;
        // The TypeToken keeps the full generic type PaginationEntity<FieldOperation> for Gson,
        // which a raw class literal cannot express. The same page comes back whatever page and
        // page_size are.
        Type type = new TypeToken<PaginationEntity<FieldOperation>>() {}.getType();
        return generateResponse(statusCode, new Gson().toJson(MockFieldOperations.getDummyFieldOperations(), type));
    }

    @Override
    public Response fieldOperationsSynced(List<Integer> operationIDs) {
        // Sync is acknowledged with 204 without reading the ids.
        return generateResponse(204, new Gson().toJson(""));
    }

    @Override
    public Response getFieldOperationReasons(@Query("Active") boolean active, @Query("include") String include) {
        // toArray yields an Object[], so passing FieldOperationReason[].class tells Gson which
        // element type to write; the other array endpoints follow the same pattern. Active and
        // include do not filter the list.
        return generateResponse(200,
                new Gson().toJson(MockFieldOperationReasons.getDummyFieldOperationReasons().toArray(),
                        FieldOperationReason[].class));
    }

    @Override
    public Response getFieldOperationTypes() {
        return generateResponse(200,
                new Gson().toJson(MockFieldOperationTypes.getDummyFieldOperationTypes().toArray(), FieldOperationType[].class));
    }

    @Override
    public Response getFieldOperationStatus() {
        return generateResponse(200,
                new Gson().toJson(MockFieldOperationStatus.getDummyFieldOperationStatus().toArray(), FieldOperationStatus[].class));
    }

    @Override
    public Response closeJob(@Path("id") int jobId, @Body FieldOperation operation) {
        // Echoes the submitted operation as the 200 body, so the caller reads back exactly what it
        // sent; jobId is not compared with it.
        return generateResponse(200, new Gson().toJson(operation, FieldOperation.class));
    }

    @Override
    public Response cancelJob(@Path("id") int fieldOperationId, @Body CancelFieldOperation cancel) {
        // Echoes the cancel request unchanged with 200.
        return generateResponse(200, new Gson().toJson(cancel, CancelFieldOperation.class));
    }

    @Override
    public Response postPhotos(@Path(value = "id") int itemId, @Part(value = "photo") TypedFile file) {
        // The file is not read; every upload reports 200 with a JSON-encoded empty string.
        return generateResponse(200, new Gson().toJson(""));
    }

    @Override
    public Response getClient(@Path("id") int clientId) {
        // clientId is the only argument that shapes this reply, and it is forwarded unchanged to
        // MockCustomer.
        Customer customer = MockCustomer.getDummyCustomer(clientId);
        return generateResponse(200, new Gson().toJson(customer, Customer.class));
    }

    @Override
    public Response getClients() {
        List<Customer> customers = MockCustomer.getDummyCustomers();
        return generateResponse(200, new Gson().toJson(customers.toArray(), Customer[].class));
    }

    @Override
    public Response getMaterials(@Query("IsActive") Boolean isActive, @Query("Types") String types) {
        // getDummyMaterials returns an empty list, so this endpoint answers [] whatever isActive
        // and types are.
        List<Material> materials = MockMaterials.getDummyMaterials();
        return generateResponse(200, new Gson().toJson(materials.toArray(), Material[].class));
    }

    @Override
    public Response getMaterialsTypes() {
        return generateResponse(200, new Gson().toJson(MockMaterialTypes.getDummyMaterialTypes().toArray(), MaterialType[].class));
    }

    @Override
    public Response getPhotos(@Path("id") int id) {
        // Builds one photo for any id, so the body is a JSON array of length one.
        List<Photo> photos = new ArrayList<>();
        photos.add(new Photo("Photoname", "Photofilename"));
        return generateResponse(200, new Gson().toJson(photos, List.class));
    }

    @Override
    public Response getUserMe() {
        // The user's email is the one session accepts, which keeps the mock login and profile
        // consistent.
        return generateResponse(200, new Gson().toJson(new User(1, "mockuser@mock.example", "mockuser", null), User.class));
    }

    @Override
    public Response getSensorTypes() {
        return generateResponse(200, new Gson().toJson(MockSensorTypes.getDummySensorTypes().toArray(), SensorType[].class));
    }

    @Override
    public Response getUnitProtocols() {
        return generateResponse(200, new Gson().toJson(MockUnitProtocols.getDummyUnitProtocols().toArray(), UnitProtocol[].class));
    }

    @Override
    public Response getUnitStatus() {
        return generateResponse(200, new Gson().toJson(MockUnitStatus.getDummyUnitStatus().toArray(), UnitStatus[].class));
    }

    @Override
    public Response getUnitTypes(@Query("include") String include) {
        return generateResponse(200, new Gson().toJson(MockUnitTypes.getDummyUnitTypes().toArray(), UnitType[].class));
    }

    @Override
    public Response getUnitTypesHierarchy(@Query("include") String include) {
        return generateResponse(200, new Gson().toJson(MockHierarchy.getDummyHierarchy().toArray(), HierarchyUnitTypeDeviceType[].class));
    }

    @Override
    public Response getHierarchyVersion() {
        return generateResponse(200, new Gson().toJson(MockHierarchyVersion.getDummyHierarchyVersion(), HierarchyVersion.class));
    }

    @Override
    public Response getDeviceStatus() {
        return generateResponse(200, new Gson().toJson(MockDeviceStatus.getDummyDeviceStatus().toArray(), DeviceStatus[].class));
    }

    @Override
    public Response getDeviceTypes() {
        return generateResponse(200, new Gson().toJson(MockDeviceTypes.getDummyDeviceTypes().toArray(), DeviceType[].class));
    }

    @Override
    public Response getTagTypes(@Query("include") String include) {
        return generateResponse(200, new Gson().toJson(MockTagTypes.getDummyTagTypes().toArray(), TagType[].class));
    }

    @Override
    public Response getKeyTypes() {
        return generateResponse(200, new Gson().toJson(MockKeyTypes.getDummyKeyTypes().toArray(), KeyType[].class));
    }

    @Override
    public Response getInputTypes() {
        return generateResponse(200, new Gson().toJson(MockInputTypes.getDummyInputTypes().toArray(), InputType[].class));
    }

    @Override
    public Response getMeasurementPointTypes() {
        return generateResponse(200, new Gson().toJson(MockMeasurementPointTypes.getDummyMeasurementPointTypes().toArray(), MeasurementPointType[].class));
    }

    @Override
    public Response getMeasurementPointAttributeKeys(@Query("include") String include) {
        return generateResponse(200, new Gson().toJson(MockMeasurementPointAttributeKey.getDummyMeasurementPointAttributeKeys().toArray(), MeasurementPointAttributeKey[].class));
    }

    @Override
    public Response getMobileNetworks() {
        return generateResponse(200, new Gson().toJson(MockMobileNetworks.getDummyMobileNetworks().toArray(), MobileNetwork[].class));
    }

    @Override
    public Response getMeasurementUnits() {
        return generateResponse(200, new Gson().toJson(MockMeasurementUnits.getDummyMeasurementUnits().toArray(), MeasurementUnit[].class));
    }

    @Override
    public Response getMeasurementPointTypeMeasurementPointAttributeKey(@Path("pointTypeId") int measurementPointTypeId) {
        // Only point type ids 1 to 4 yield keys; any other id yields an empty array with status
        // 200.
        return generateResponse(200, new Gson().toJson(MockMeasurementPointTypeMeasurementPointAttributeKey.getDummyMeasurementPointTypeMeasurementPointAttributeKeys(measurementPointTypeId).toArray(), MeasurementPointAttributeKey[].class));
    }

    /**
     * Wraps the JSON with url "http", reason "nothing" and no headers. The body is a
     * TypedByteArray marked application/json, whose bytes come from String.getBytes in the
     * platform default charset. Every endpoint funnels through here, so changing the content type
     * here changes it everywhere.
     */
    private Response generateResponse(int statusCode, String json) {
        return (new Response("http", statusCode, "nothing", Collections.EMPTY_LIST, new TypedByteArray("application/json", json.getBytes())));
    }

    @Override
    public Response initiateProtocolActivation(String hardwareId,
                                               int unitTypeId,
                                               Unit unit,
                                               boolean force) {
        // The activation date is now, in UTC.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The pattern appends a literal Z, which matches the printed time only because the
        // formatter is switched to UTC here; in the default zone it would print local time
        // labelled as UTC. A new formatter per call also keeps the non-thread-safe
        // SimpleDateFormat confined to this call.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The body is a one-entry JSON object whose date key holds the formatted instant, sent
        // with 201. hardwareId, unitTypeId, unit and force are not read.
        return generateResponse(201, new Gson().toJson(Collections.singletonMap("date", simpleDateFormat.format(new Date()))));
    }

    @Override
    public Response sendManualReading(int unitTypeId, String hardwareId, final ManualReading reading) {
        // The reading is not stored; the reply is always 204.
        return generateResponse(204, new Gson().toJson(""));
    }

    @Override
    public Response getDevicesElastic(String filter) {
        // toArray with a zero-length Device array allocates a Device[] of the right size holding
        // whatever the helper returns for ids 1 and 2.
        Device[] devices = MockDevices.getDummyDevices(Arrays.asList(1, 2)).toArray(new Device[0]);
        Type type = new TypeToken<PaginationEntity<Device>>() {}.getType();
        // The filter string is not applied. Several numeric arguments are taken from
        // devices.length, so they follow the helper if it returns more or fewer devices.
        return generateResponse(200, new Gson().toJson(new PaginationEntity<>(devices, 1, false, false, true, true, 1, devices.length, 1, devices.length, devices.length), type));
    }

    @Override
    public Response getMeasurementPointCategories(String include) {
        // Both this endpoint and getProductTypesForCustomer answer with an empty JSON array,
        // whatever their arguments.
        return generateResponse(200, new Gson().toJson(new MeasurementPointCategory[0], MeasurementPointCategory[].class));
    }

    @Override
    public Response getProductTypesForCustomer(int customerId) {
        return generateResponse(200, new Gson().toJson(new ProductType[0], ProductType[].class));
    }

    @Override
    public Response getUnitLastValues(String unitHardwareId, int unitTypeId, String from) {
        // Gson skips null fields by default, so the four null fields are left out and the two
        // empty arrays are written as [].
        UnitLastInfo unitLastInfo = new UnitLastInfo(null, null, null, null, new LastValue[0], new LastValueEvent[0]);
        return generateResponse(200, new Gson().toJson(unitLastInfo, UnitLastInfo.class));
    }

    @Override
    public Response rejectFieldOperations(List<Integer> fieldOperationIds) {
        // Rejection is acknowledged with 204 without reading the ids.
        return generateResponse(204, new Gson().toJson(""));
    }
}
