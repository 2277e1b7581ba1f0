/*
 * Refreshes product types customer by customer, for the customers of the logged user's open field
 * operations. start queues a request for the first customer id, with the full id list and a
 * 1-based index. Each callback deletes that customer's stored product types that are missing from
 * the result, then creates or updates each returned type by API id. It then queues the next
 * customer, or logs the finish and calls Sync.next. A failed request is logged with the customer
 * id and the chain continues.
 */
package pt.isa.lynx.activities.syncManager.calls;

import java.util.List;

import pt.isa.lynx.LynxApp;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.HomepageActivity;
import pt.isa.lynx.activities.syncManager.ApiToLocalMappers;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.managers.authentication.SessionsManager;
import pt.isa.lynx.network.events.GetProductTypesByCustomerEvent;
import pt.isa.lynx.network.models.ProductType;
import pt.isa.lynx.network.requests.GetProductTypesByCustomerRequest;
import pt.isa.lynx.utils.SyncLogs;
import pt.isa.lynx.utils.Utils;

public abstract class GetProductTypesByCustomer {

    public static synchronized void start(){
        // Without a logged user nothing runs and Sync.next is not called.
        if(SessionsManager.LOCAL_STORAGE_LOGGED_USER == null) return;
        HomepageActivity.syncAnimation();
        // Only customers linked to open field operations are fetched, so product types of other
        // customers are not refreshed here.
        List<Integer> customerIds = FieldOperation.GetCustomersIdsFromFieldOperations(SessionsManager.LOCAL_STORAGE_LOGGED_USER.getFieldOperationsOpen());
        if (customerIds != null && !customerIds.isEmpty()){
            SyncLogs.log(R.string.product_types_by_customer_starting,customerIds.get(0).intValue(),false);
            // The index 1 points one past the customer being fetched. For ids [7, 9], this request
            // is for 7 with index 1.
            LynxApp.getJobManager().addJobInBackground(new GetProductTypesByCustomerRequest(customerIds.get(0),customerIds,1));
        } else {
            SyncLogs.log(R.string.product_types_by_customer_no_customers_to_get_product_types, false);
            Sync.next();
        }
    }

    public static synchronized void callback(GetProductTypesByCustomerEvent event){
        ProductType[] prodApiList = event.getResult();
        List<Integer> customerIds = (List<Integer>) event.getList();
        int actualListIndex = event.getActualListIndex();
        // Only success is checked here. A null result is allowed through and handled by the checks
        // below.
        if(event.isSuccess()) {
            // Deletion candidates are limited to this customer's stored product types. Types of
            // other customers are left alone.
            List<pt.isa.lynx.localstorage.models.ProductType> localProdList = pt.isa.lynx.localstorage.models.ProductType.GetProductTypesByCustomer(customerIds.get(actualListIndex - 1));
            if(localProdList != null && localProdList.size() > 0) {
                for(pt.isa.lynx.localstorage.models.ProductType localProd: localProdList){
                    Boolean foundMatch = false;
                    // When the result is null, foundMatch stays false for every candidate, so all
                    // of this customer's stored product types are deleted and none are created.
                    if(prodApiList != null) {
                        for (ProductType apiProd : prodApiList) {
                            if(localProd.getApiId() == apiProd.getId()){
                                foundMatch = true;
                                break;
                            }
                        }
                    }
                    if(!foundMatch) localProd.delete();
                }
            }
            //Create/update product types associated to the customers
            if(prodApiList != null) {
                for(ProductType apiProd: prodApiList){
                    // The lookup is by API id alone, not by customer, so a type already stored is
                    // updated in place rather than duplicated.
                    pt.isa.lynx.localstorage.models.ProductType localProd = pt.isa.lynx.localstorage.models.ProductType.findByApiId(apiProd.getId());
                    pt.isa.lynx.localstorage.models.ProductType prodToSave = null;
                    if(localProd == null)
                        prodToSave = ApiToLocalMappers.fromEntity(apiProd);
                    else
                        prodToSave = ApiToLocalMappers.fromEntityUpdate(apiProd, localProd);
                    prodToSave.save();
                }
            }
        } else {
            // The customer id is prefixed to the parsed API errors in the log, and the chain still
            // moves on.
            SyncLogs.log(R.string.product_types_by_customer_error, customerIds.get(actualListIndex - 1) + Utils.parseApiErrors(event),true);
        }

        // For ids [7, 9]: index 1 queues customer 9 with index 2, then 2 is not below 2, so the
        // finish log and Sync.next run.
        if(actualListIndex < customerIds.size()){
            SyncLogs.log(R.string.product_types_by_customer_starting,customerIds.get(actualListIndex).intValue(),false);
            LynxApp.getJobManager().addJobInBackground(new GetProductTypesByCustomerRequest(customerIds.get(actualListIndex), customerIds, actualListIndex+1));
        } else {
            SyncLogs.log(R.string.product_types_by_customer_finish,false);
            Sync.next();
        }
    }

}
