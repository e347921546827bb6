/*
 * Plain holders for the order JSON the Dart side sends with startOrder: order, then start and end
 * places, then the guest and the guest's IM account. Fields are public and the getters only return
 * them. A field the parser does not set keeps Java's default, 0 for numbers and null for objects
 * and strings.
 */
package com.zenrodor.axcx_d_flu.Bean;

/**
 * The order the Dart side opens MapActivity with:
 * {id, status, order: {start: {latitude, longitude, describe}, end: {...}, guest: {id, phone, im: {username}}}}.
 */
public class OrderMsgBean {
    public int id;
    /**
     * The tests send 11 and 16 here.
     */
    public int status;
    public OrderBean order;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public OrderBean getOrder() {
        return order;
    }

    public static class OrderBean {
        /**
         * In the tests, start is 31.20/121.40 and end is 31.30/121.50; both appear as map markers.
         */
        public PlaceBean start;
        public PlaceBean end;
        public GuestBean guest;

        public PlaceBean getStart() {
            return start;
        }

        public PlaceBean getEnd() {
            return end;
        }

        public GuestBean getGuest() {
            return guest;
        }
    }

    public static class PlaceBean {
        public double latitude;
        public double longitude;
        public String describe;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getDescribe() {
            return describe;
        }
    }

    public static class GuestBean {
        public int id;
        /**
         * Kept as a String, so leading digits and length are preserved.
         */
        public String phone;
        public ImBean im;

        public int getId() {
            return id;
        }

        public String getPhone() {
            return phone;
        }

        public ImBean getIm() {
            return im;
        }
    }

    public static class ImBean {
        /**
         * The guest's IM account name, such as "yzc42" in the tests.
         */
        public String username;

        public String getUsername() {
            return username;
        }
    }
}
