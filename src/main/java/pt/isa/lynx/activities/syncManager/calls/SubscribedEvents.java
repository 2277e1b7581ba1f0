/*
 * Bridges the event bus to the sync steps. Each handler receives one network result event and runs
 * the matching step's static callback on a newly started thread, so the posting thread is not held
 * up by database work or by queuing the next request. Construction captures the bus from
 * SessionsManager and publishes the instance; register then subscribes that instance to the bus
 * once. The mapping from event class to step class is fixed here.
 */
package pt.isa.lynx.activities.syncManager.calls;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.events.CancelJobEvent;
import pt.isa.lynx.network.events.CloseJobEvent;
import pt.isa.lynx.network.events.GetDeviceStatusEvent;
import pt.isa.lynx.network.events.GetDeviceTypesEvent;
import pt.isa.lynx.network.events.GetFieldOperationStatusEvent;
import pt.isa.lynx.network.events.GetFieldOperationTypesEvent;
import pt.isa.lynx.network.events.GetInputTypesEvent;
import pt.isa.lynx.network.events.GetKeyTypesEvent;
import pt.isa.lynx.network.events.GetMalfunctionsEvent;
import pt.isa.lynx.network.events.GetMaterialTypesEvent;
import pt.isa.lynx.network.events.GetMeasurementPointAttributeKeysEvent;
import pt.isa.lynx.network.events.GetMeasurementPointCategoriesEvent;
import pt.isa.lynx.network.events.GetMeasurementPointTypeMeasurementPointAttributeKeyEvent;
import pt.isa.lynx.network.events.GetMeasurementPointTypesEvent;
import pt.isa.lynx.network.events.GetMeasurementUnitsEvent;
import pt.isa.lynx.network.events.GetMobileNetworksEvent;
import pt.isa.lynx.network.events.GetProductTypesByCustomerEvent;
import pt.isa.lynx.network.events.GetSensorTypeEvent;
import pt.isa.lynx.network.events.GetTagTypesEvent;
import pt.isa.lynx.network.events.GetUnitProtocolsEvent;
import pt.isa.lynx.network.events.GetUnitStatusEvent;
import pt.isa.lynx.network.events.GetUnitTypeHierarchyEvent;
import pt.isa.lynx.network.events.GetUnitTypeHierarchyVersionEvent;
import pt.isa.lynx.network.events.GetUnitTypesEvent;
import pt.isa.lynx.network.events.GetUserFieldOperationsEvent;
import pt.isa.lynx.network.events.RejectFieldOperationsEvent;
import pt.isa.lynx.network.events.UploadPhotoEvent;
import pt.isa.lynx.network.events.UploadSyncedFieldOperationsEvent;

public class SubscribedEvents {
    /**
     * Overwritten by each construction; register uses whichever bus the latest constructor stored.
     */
    private static Bus mEventBus;
    /**
     * Once true, later register calls do nothing, even after a newer instance is constructed.
     */
    private static boolean isRegistered = false;
    /**
     * Holds the most recently constructed object, which is what register hands to the bus.
     */
    public static SubscribedEvents instance;

    public SubscribedEvents(){
        // eventBus
        mEventBus = SessionsManager.getInstance().getEventBus();
        instance = this;
    }

    /**
     * Calling before any construction does nothing and leaves isRegistered false, so a later call
     * can still register.
     */
    public static void register() {
        if(!isRegistered && SubscribedEvents.instance != null){
            mEventBus.register(SubscribedEvents.instance);
            isRegistered = true;
        }
    }

    // Each event is handled on its own thread by the matching callback
    @Subscribe
    public static void onEvent(final GetMaterialTypesEvent event){
        // The event is final so the anonymous Runnable can capture it; the thread is not joined,
        // so the handler returns at once and an exception in the callback stays on that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetMaterialTypes.callback(event);
            }
        }).start();
    }

    /**
     * Threads for separate events are not ordered, so these results may be handled after a later
     * event's callback unless that callback class serializes them.
     */
    @Subscribe
    public static void onEvent(final GetUserFieldOperationsEvent event){
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetUserFieldOperations.callback(event);
            }
        }).start();
    }

    /**
     * Upload results for synced field operations are handled by FieldOperationsSynced, whose name
     * differs from the event's.
     */
    @Subscribe
    public static void onEvent(final UploadSyncedFieldOperationsEvent event){
        new Thread(new Runnable() {
            @Override
            public void run() {
                FieldOperationsSynced.callback(event);
            }
        }).start();
    }

    /**
     * Cancel results go to CancelJob, separate from the CloseJob handler below.
     */
    @Subscribe
    public static void onEvent(final CancelJobEvent event){
        new Thread(new Runnable() {
            @Override
            public void run() {
                CancelJob.callback(event);
            }
        }).start();
    }

    /**
     * The singular GetSensorTypeEvent is served by the plural-named GetSensorTypes.
     */
    @Subscribe
    public static void onEvent(final GetSensorTypeEvent event){
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetSensorTypes.callback(event);
            }
        }).start();
    }

    /**
     * Device type results are handled by GetDeviceTypes.
     */
    @Subscribe
    public static void onEvent(final GetDeviceTypesEvent event){
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetDeviceTypes.callback(event);
            }
        }).start();
    }

    /**
     * Close results go to CloseJob.
     */
    @Subscribe
    public static void onEvent(final CloseJobEvent event){
        new Thread(new Runnable() {
            @Override
            public void run() {
                CloseJob.callback(event);
            }
        }).start();
    }

    /**
     * GetUnitTypes later resolves protocols by code from local storage and only warns on a missing
     * one.
     */
    @Subscribe
    public static void onEvent(final GetUnitProtocolsEvent event){
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetUnitProtocols.callback(event);
            }
        }).start();
    }

    /**
     * GetUnitTypes.callback is static synchronized, so two unit type events arriving together run
     * one after the other.
     */
    @Subscribe
    public static void onEvent(final GetUnitTypesEvent event){
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetUnitTypes.callback(event);
            }
        }).start();
    }

    /**
     * Unit status results go to GetUnitStatus; device status has its own handler below.
     */
    @Subscribe
    public static void onEvent(final GetUnitStatusEvent event){
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetUnitStatus.callback(event);
            }
        }).start();
    }

    @Subscribe
    public static void onEvent(final GetDeviceStatusEvent event){
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetDeviceStatus.callback(event);
            }
        }).start();
    }

    /**
     * Hierarchy data goes to GetUnitTypeHierarchy, while the version check is the next handler's
     * job.
     */
    @Subscribe
    public static void onEvent(final GetUnitTypeHierarchyEvent event){
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetUnitTypeHierarchy.callback(event);
            }
        }).start();
    }

    /**
     * The hierarchy version event is handled by GetHierarchyVersion, a class name without the
     * UnitType part.
     */
    @Subscribe
    public static void onEvent(final GetUnitTypeHierarchyVersionEvent event){
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetHierarchyVersion.callback(event);
            }
        }).start();
    }

    /**
     * Malfunction results are handled by GetFieldOperationReasons, not by a class named after the
     * event.
     */
    @Subscribe
    public static void onEvent(final GetMalfunctionsEvent event){
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetFieldOperationReasons.callback(event);
            }
        }).start();
    }
    /**
     * Field operation status results go to GetFieldOperationStatus.
     */
    @Subscribe
    public static void onEvent(final GetFieldOperationStatusEvent event){
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetFieldOperationStatus.callback(event);
            }
        }).start();
    }

    /**
     * Photo upload results go to UploadPhotos.
     */
    @Subscribe
    public static void onEvent(final UploadPhotoEvent event){
        new Thread(new Runnable() {
            @Override
            public void run() {
                UploadPhotos.callback(event);
            }
        }).start();
    }

    /**
     * Field operation type results go to GetFieldOperationTypes.
     */
    @Subscribe
    public static void onEvent(final GetFieldOperationTypesEvent event){
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetFieldOperationTypes.callback(event);
            }
        }).start();
    }

    /**
     * Tag type results go to GetTagTypes.
     */
    @Subscribe
    public static void onEvent(final GetTagTypesEvent event){
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetTagTypes.callback(event);
            }
        }).start();
    }

    /**
     * Input type results go to GetInputTypes.
     */
    @Subscribe
    public static void onEvent(final GetInputTypesEvent event){
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetInputTypes.callback(event);
            }
        }).start();
    }

    /**
     * Key type results go to GetKeyTypes.
     */
    @Subscribe
    public static void onEvent(final GetKeyTypesEvent event){
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetKeyTypes.callback(event);
            }
        }).start();
    }


    /**
     * Measurement point type results go to GetMeasurementPointTypes.
     */
    @Subscribe
    public static void onEvent(final GetMeasurementPointTypesEvent event){
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetMeasurementPointTypes.callback(event);
            }
        }).start();
    }

    /**
     * The plural event GetMeasurementPointAttributeKeysEvent is served by the singular-named
     * GetMeasurementPointAttributeKey.
     */
    @Subscribe
    public static void onEvent(final GetMeasurementPointAttributeKeysEvent event){
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetMeasurementPointAttributeKey.callback(event);
            }
        }).start();
    }

    /**
     * Results for the link between measurement point types and attribute keys go to the step class
     * of the same name.
     */
    @Subscribe
    public static void onEvent(final GetMeasurementPointTypeMeasurementPointAttributeKeyEvent event){
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetMeasurementPointTypeMeasurementPointAttributeKey.callback(event);
            }
        }).start();
    }

    /**
     * Mobile network results go to GetMobileNetworks.
     */
    @Subscribe
    public static void onEvent(final GetMobileNetworksEvent event){
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetMobileNetworks.callback(event);
            }
        }).start();
    }

    /**
     * Measurement unit results go to GetMeasurementUnits.
     */
    @Subscribe
    public static void onEvent(final GetMeasurementUnitsEvent event){
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetMeasurementUnits.callback(event);
            }
        }).start();
    }

    /**
     * RejectJob.callback queues the next reject request itself, so a chain of n rejects passes
     * through here n times, each on a fresh thread; its static synchronized callback keeps them
     * from overlapping.
     */
    @Subscribe
    public static void onEvent(final RejectFieldOperationsEvent event){
        new Thread(new Runnable() {
            @Override
            public void run() {
                RejectJob.callback(event);
            }
        }).start();
    }

    /**
     * Measurement point category results go to GetMeasurementPointCategories.
     */
    @Subscribe
    public static void onEvent(final GetMeasurementPointCategoriesEvent event){
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetMeasurementPointCategories.callback(event);
            }
        }).start();
    }

    /**
     * Product types per customer go to GetProductTypesByCustomer.
     */
    @Subscribe
    public static void onEvent(final GetProductTypesByCustomerEvent event){
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetProductTypesByCustomer.callback(event);
            }
        }).start();
    }
}
