/*
 * Nothing here sets street, so getStreet gives null.
 */
package cn.cyrenia.mcd.location;

/** Stand-in: 定位结果（真机上由定位服务给出），这里只带街道名。 */
public class LocationDetail {
    private String street;

    public String getStreet() {
        return street;
    }
}
