/*
 * Reconciles local mobile networks with the list returned by the API. start queues one request.
 * The callback deletes stored networks whose API id is absent from the result, then creates or
 * updates one record per API network and calls Sync.next. A failure or a null result logs an error
 * and calls Sync.stop.
 */
package pt.isa.lynx.activities.syncManager.calls;

import java.util.List;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.syncManager.ApiToLocalMappers;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.events.GetMobileNetworksEvent;
import pt.isa.lynx.network.models.MobileNetwork;
import pt.isa.lynx.network.requests.GetMobileNetworksRequest;
import pt.isa.lynx.utils.SyncLogs;
import pt.isa.lynx.utils.Utils;

public abstract class GetMobileNetworks {

    public static synchronized void start(){
        // With no logged user it returns before any log, request or Sync call.
        if(SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) return;
        HomepageActivity.syncAnimation();
        SyncLogs.log(R.string.mobile_networks_starting, false);
        LynxApp.getJobManager().addJobInBackground(new GetMobileNetworksRequest());
    }

    public static synchronized void callback(GetMobileNetworksEvent event) {
        MobileNetwork[] mobileNetworks = event.getResult();
        // An empty non-null array passes and causes every stored network to be deleted.
        if(event.isSuccess() && mobileNetworks != null) {
            List<pt.isa.lynx.localstorage.models.MobileNetwork> mobileNetworkInDB = pt.isa.lynx.localstorage.models.MobileNetwork.listAll(pt.isa.lynx.localstorage.models.MobileNetwork.class);
            if(mobileNetworkInDB != null && mobileNetworkInDB.size() > 0) {
                //Delete old mobile Networks
                for(pt.isa.lynx.localstorage.models.MobileNetwork dbElement : mobileNetworkInDB) {
                    boolean foundMatch = false;
                    for (MobileNetwork apiElement : mobileNetworks){
                        // Networks are matched by numeric API id, not by code as in the type and
                        // unit calls.
                        if(dbElement.getApiId() == apiElement.getId()) {
                            foundMatch = true;
                            break;
                        }
                    }
                    if (!foundMatch) dbElement.delete();

                }
            }
            // Save new and updated Mobile Networks
            for(MobileNetwork apiMobileNetwork: mobileNetworks){
                // Looked up by API id after the deletions, so a stored record is found only when
                // its id is still in the API result.
                pt.isa.lynx.localstorage.models.MobileNetwork dbMobileNetwork = pt.isa.lynx.localstorage.models.MobileNetwork.findMobileNetworkByApiId(apiMobileNetwork.getId());
                pt.isa.lynx.localstorage.models.MobileNetwork mobileNetworkToSave = null;

                if(dbMobileNetwork == null)
                    mobileNetworkToSave = ApiToLocalMappers.fromEntity(apiMobileNetwork);
                else
                    mobileNetworkToSave = ApiToLocalMappers.fromEntityUpdate(dbMobileNetwork, apiMobileNetwork);

                mobileNetworkToSave.save();
            }
            SyncLogs.log(R.string.mobile_networks_finish,false);
            Sync.next();
        } else {
            SyncLogs.log(R.string.mobile_networks__error,Utils.parseApiErrors(event),true);
            // Failure stops the whole sync through Sync.stop.
            Sync.stop();
        }

    }

}
