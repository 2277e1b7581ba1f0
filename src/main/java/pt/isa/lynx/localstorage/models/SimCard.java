/*
 * SIM card record holding a phone number, an API id and a mobile network id. The static lookups
 * query stored cards by API id or by number. getMobileNetworkId builds on findByNumber to get a
 * network id from one of two candidate numbers.
 */
package pt.isa.lynx.localstorage.models;

import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

public class SimCard extends DataRecord {
    private Integer apiId;
    private String number;
    private Integer mobileNetworkId;

    public SimCard() {
    }

    public SimCard(String number) {
        this.number = number;
    }

    public SimCard(Integer apiId, String number, Integer mobileNetworkId) {
        this.apiId = apiId;
        this.number = number;
        this.mobileNetworkId = mobileNetworkId;
    }

    /**
     * A null apiId returns null at once instead of being formatted into the query.
     */
    public static SimCard findByApiId(Integer apiId){
        if(apiId == null) return null;
        return ListHelper.firstOfList(find(SimCard.class, "api_id = ?", Integer.toString(apiId)));
    }

    /**
     * Returns null, not an empty list, for a null or empty number, so callers must check for null.
     */
    public static List<SimCard> findByNumber(String number){
        if(number == null ||number.isEmpty())
            return null;
        return find(SimCard.class, "number = ?", number);
    }

    /**
     * Searches by number first and falls back to number2 only when that search gives null or no
     * rows. The matches are scanned from the last to the first, and the first non-null network id
     * met is returned. For example, rows with network ids 5, 7 and null give 7. Returns null when
     * no row has a network id.
     */
    public static Integer getMobileNetworkId(String number, String number2){
        List<SimCard> simCards = SimCard.findByNumber(number);
        Integer network = null;
        if(simCards == null || simCards.size() < 1) //if could not find simCard in db, search using number2
            simCards = SimCard.findByNumber(number2);

        if(simCards != null && simCards.size() >= 1)
            for(int i = simCards.size()-1; i >= 0; i--){
                if(simCards.get(i).getMobileNetworkId() != null){
                    network = simCards.get(i).getMobileNetworkId(); //return first network id found (or last record entered in db)
                    break;
                }
            }

        return network;
    }


    public Integer getApiId() {
        return apiId;
    }

    public void setApiId(Integer apiId) {
        this.apiId = apiId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Integer getMobileNetworkId() {
        return mobileNetworkId;
    }

    public void setMobileNetworkId(Integer mobileNetworkId) {
        this.mobileNetworkId = mobileNetworkId;
    }
}
