/*
 * Holds one record's address, contact, order and sign-for details. A nested holder class keeps one
 * TextView per field for showing such a record.
 */
package com.privomex.gangwanapp.entity;

import android.widget.TextView;

public class KurumuEntity {
    public String addTime;
    public String area_info;
    public int id;
    public String mobile;
    public String order_id;
    public String signForDate;
    public String signForMsg;
    public int status;
    public String status_txt;
    public String telephone;
    public String trueName;


    /**
     * The class is static nested, so a holder can be created without an outer KurumuEntity. Its
     * field names match the outer class one for one.
     */
    public static class KurumuHolder {
        public TextView addTime;
        public TextView area_info;
        public TextView id;
        public TextView mobile;
        public TextView order_id;
        public TextView signForDate;
        public TextView signForMsg;
        public TextView status;
        public TextView status_txt;
        public TextView telephone;
        public TextView trueName;
    }
}
