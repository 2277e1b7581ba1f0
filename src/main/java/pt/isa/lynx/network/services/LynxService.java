/*
 * Declares the server's REST endpoints as a Retrofit interface whose methods run synchronously and
 * return the raw Response, leaving status checks and body parsing to callers such as the request
 * jobs. Annotations map each parameter onto the URL path, the query string, the request body or a
 * multipart part. Several methods also add a fixed Consumer header.
 */
package pt.isa.lynx.network.services;

import java.util.List;

import pt.isa.lynx.network.models.CancelFieldOperation;
import pt.isa.lynx.network.models.FieldOperation;
import pt.isa.lynx.network.models.Login;
import pt.isa.lynx.network.models.ManualReading;
import pt.isa.lynx.network.models.Unit;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface LynxService {

    /**
     * Posts the login model as the request body to open a session.
     */
    @POST("/sessions")
    Response session(@Body Login l);

    @GET("/users/me")
    Response getUserMe();

    /**
     * The user's field operations are paged; the two ints become query parameters, e.g. page 2
     * with size 50 gives page=2&page_size=50.
     */
    @GET("/fieldoperations/me")
    Response getUserFieldOperations(@Query("page") int page, @Query("page_size") int page_size);

    /**
     * Gets all devicetypes
     * @return all devicetypes
     */
    @GET("/devicetypes")
    Response getDeviceTypes();

    /**
     * Get cellular networks from cloud db
     * @return cellular networks
     */
    @GET("/mobilenetworks")
    Response getMobileNetworks();

    /**
     * Gets all fieldoperations reasons from cloud
     * @return all fieldoperations reasons
     */
    @GET("/fieldoperations/reasons")
    Response getFieldOperationReasons(@Query("active") boolean active, @Query("include") String include);

    /**
     * Gets all fieldoperations types
     * @return all fieldoperations types
     */
    @GET("/fieldoperations/types")
    Response getFieldOperationTypes();

    /**
     * Gets all unit types
     * @return all unit types
     */
    @GET("/unittypes")
    Response getUnitTypes(@Query("include") String include);

    /**
     * Gets all customers
     * @return all customers
     */
    @GET("/operations/clients")
    Response getClients();

    /**
     * Gets all devices (units)
     * @return all devices (units)
     */
    @GET("/devices/elastic")
    @Headers("Consumer: Mammut")
    Response getDevicesElastic(@Query("filter") String filter);

    /**
     * Posts manual field operation values to unit
     */
    @Headers("Consumer: Mammut")
    @PUT("/datum/unittypes/{unitTypeId}/hardwareid/{unitHardwareId}")
    Response sendManualReading(@Path("unitTypeId") int unitTypeId, @Path("unitHardwareId") String hardwareId, @Body ManualReading manualReading);

    /**
     * Boolean rather than boolean lets a caller pass null, in which case Retrofit leaves isActive
     * out of the query.
     */
    @GET("/operations/materials")
    Response getMaterials(@Query("isActive") Boolean isActive, @Query("Types") String types);

    @GET("/keytypes")
    Response getKeyTypes();

    /**
     * The whole id list is the body of one PUT; UploadSyncedFieldOperationsRequest sends its ids
     * here.
     */
    @PUT("/fieldoperations/synced")
    Response fieldOperationsSynced(@Body List<Integer> fieldOperationsIds);

    @GET("/sensortypes")
    Response getSensorTypes();

    /**
     * The path parameters run hardware id then unit type id, the reverse of sendManualReading;
     * extra_information is a primitive, so it is sent on every call.
     */
    @Headers("Consumer: Mammut")
    @POST("/units/{unitHardwareId}/unittypes/{unitTypeId}/activate")
    Response initiateProtocolActivation(@Path("unitHardwareId") String hardwareId, @Path("unitTypeId") int unitTypeId, @Body Unit unit, @Query("extra_information") boolean extra_information);

    @GET("/units/protocols")
    Response getUnitProtocols();

    @GET("/inputtypes")
    Response getInputTypes();

    @GET("/fieldoperations/status")
    Response getFieldOperationStatus();

    @GET("/devices/status")
    Response getDeviceStatus();

    @GET("/measurementunits")
    Response getMeasurementUnits();

    @GET("/measurementpointattributekeys")
    Response getMeasurementPointAttributeKeys(@Query("include") String include);

    @GET("/tagtypes")
    Response getTagTypes(@Query("include") String include);

    @GET("/measurementpointcategories")
    Response getMeasurementPointCategories(@Query("include") String include);

    @GET("/measurementpointtypes")
    Response getMeasurementPointTypes();

    /**
     * The point type id fills the path segment, and the call adds the fixed Consumer header.
     */
    @GET("/measurementpointtypes/{pointTypeId}/measurementpointattributekeys")
    @Headers("Consumer: Mammut")
    Response getMeasurementPointTypeMeasurementPointAttributeKey(@Path("pointTypeId") int pointTypeId);

    @GET("/clients/{id}")
    Response getClient(@Path("id") int id);

    /**
     * Takes a list body, although RejectFieldOperationsRequest sends a single id per call.
     */
    @PUT("/fieldoperations/reject")
    @Headers("Consumer: Mammut")
    Response rejectFieldOperations(@Body List<Integer> fieldOperationsIds);

    /**
     * Closing sends the network FieldOperation model as the body, while cancelling posts a
     * CancelFieldOperation; both put the job id in the path.
     */
    @PUT("/fieldoperations/{id}/close")
    @Headers("Consumer: Mammut")
    Response closeJob(@Path("id") int jobId, @Body FieldOperation fieldOperation);

    @POST("/fieldoperations/{id}/cancel")
    @Headers("Consumer: Mammut")
    Response cancelJob(@Path("id") int jobId, @Body CancelFieldOperation fieldOperation);

    /**
     * Upload photo
     */
    @Multipart
    @POST("/fieldoperations/{id}/photo")
    Response postPhotos(@Path("id") int postId, @Part("MammutPhoto") TypedFile photo);


    /**
     * Photos are read from a path under operations/jobs, while uploads go to the fieldoperations
     * photo path.
     */
    @GET("/operations/jobs/{id}/photos")
    Response getPhotos(@Path("id") int jobId);

    /**
     * Gets all materials types
     * @return all materials types
     */
    @GET("/materials/types")
    Response getMaterialsTypes();

    @GET("/productTypes/customers/{customerId}")
    Response getProductTypesForCustomer(@Path("customerId") int customerId);


    @GET("/unittypes/hierarchy")
    Response getUnitTypesHierarchy(@Query("include") String include);


    @GET("/units/status")
    Response getUnitStatus();


    /**
     * Fetches only the version resource of the unit type hierarchy, separate from
     * getUnitTypesHierarchy.
     */
    @GET("/unittypes/hierarchy/version")
    Response getHierarchyVersion();


    /**
     * Both path ids and the from query value are sent as given, with Retrofit URL-encoding them.
     */
    @GET("/units/{unitHardwareId}/unittypes/{unitTypeId}/lastValues")
    Response getUnitLastValues(@Path("unitHardwareId") String unitHardwareId, @Path("unitTypeId") int unitTypeId, @Query("from") String from);
}
