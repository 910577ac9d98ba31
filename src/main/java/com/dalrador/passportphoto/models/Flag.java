/*
 * Maps two-letter uppercase country codes to drawable resource ids through a static table filled
 * once when the class is initialised. getFlag looks a code up in that table and returns null when
 * the code is not there. A Flag instance pairs a code with a drawable id and is never checked
 * against the table.
 */
package com.dalrador.passportphoto.models;

import com.dalrador.passportphoto.R;

import java.util.HashMap;
import java.util.Map;

public class Flag {

    private String countryCode;
    private int drawable;

    /**
     * Written only inside the static block, which runs once during class initialisation; after
     * that the map is only read. Keys are case-sensitive, so "gb" misses while "GB" hits.
     */
    private static final Map<String, Integer> flags = new HashMap<String, Integer>();

    static {
        flags.put("AU", R.drawable.au);
        flags.put("BY", R.drawable.by);
        flags.put("NL", R.drawable.nl);
        flags.put("BA", R.drawable.ba);
        flags.put("AL", R.drawable.al);
        flags.put("CZ", R.drawable.cz);
        flags.put("LU", R.drawable.lu);
        flags.put("MD", R.drawable.md);
        flags.put("PT", R.drawable.pt);
        flags.put("AT", R.drawable.at);
        flags.put("FI", R.drawable.fi);
        flags.put("SK", R.drawable.sk);
        flags.put("IS", R.drawable.is);
        flags.put("NO", R.drawable.no);
        flags.put("FR", R.drawable.fr);
        flags.put("ME", R.drawable.me);
        flags.put("RO", R.drawable.ro);
        flags.put("US", R.drawable.us);
        flags.put("AM", R.drawable.am);
        flags.put("GE", R.drawable.ge);
        flags.put("ES", R.drawable.es);
        flags.put("LV", R.drawable.lv);
        flags.put("SI", R.drawable.si);
        flags.put("DK", R.drawable.dk);
        flags.put("RS", R.drawable.rs);
        flags.put("MC", R.drawable.mc);
        flags.put("BG", R.drawable.bg);
        flags.put("TR", R.drawable.tr);
        flags.put("SM", R.drawable.sm);
        flags.put("AD", R.drawable.ad);
        flags.put("GB", R.drawable.gb);
        flags.put("GR", R.drawable.gr);
        flags.put("IN", R.drawable.in);
        flags.put("CH", R.drawable.ch);
        // "CU" points to the shared custom drawable rather than one named after the code.
        flags.put("CU", R.drawable.custom);
        flags.put("IE", R.drawable.ie);
        flags.put("KR", R.drawable.kr);
        flags.put("RU", R.drawable.ru);
        flags.put("LT", R.drawable.lt);
        flags.put("BE", R.drawable.be);
        flags.put("PL", R.drawable.pl);
        flags.put("CN", R.drawable.cn);
        flags.put("HU", R.drawable.hu);
        flags.put("HR", R.drawable.hr);
        flags.put("EE", R.drawable.ee);
        flags.put("DE", R.drawable.de);
        flags.put("MK", R.drawable.mk);
        flags.put("MT", R.drawable.mt);
        flags.put("ZA", R.drawable.za);
        flags.put("KZ", R.drawable.kz);
        flags.put("AZ", R.drawable.az);
        flags.put("JP", R.drawable.jp);
        flags.put("SE", R.drawable.se);
        flags.put("PK", R.drawable.pk);
        flags.put("BD", R.drawable.bd);
        flags.put("CA", R.drawable.ca);
        flags.put("GH", R.drawable.gh);
        flags.put("HK", R.drawable.hk);
        flags.put("IL", R.drawable.il);
        flags.put("MY", R.drawable.my);
        flags.put("NG", R.drawable.ng);
        flags.put("SG", R.drawable.sg);
    }

    /**
     * Returns a boxed Integer so that null can mean no flag; for example "GB" gives R.drawable.gb
     * while "XX" or null gives null, so callers must check for null before unboxing to int.
     */
    public static Integer getFlag(String code) {
        if (flags.containsKey(code)) {
            return flags.get(code);
        } else {
            return null;
        }
    }

    /**
     * Accepts any code and id pair without consulting the flags table.
     */
    public Flag(String countryCode, int drawable) {
        this.countryCode = countryCode;
        this.drawable = drawable;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }
}
