package com.elsanor.mobifitnessdemo.api.models;

import java.util.List;

/**
 * A kind of goods in the shop with its nomenclatures and their SKUs.
 */
public class NomenclatureTypeJson {
    public long id;
    public String title;
    public List<NomenclatureJson> nomenclatures;

    public static class NomenclatureJson {
        public long id;
        public String title;
        /**
         * Sort order, lower first.
         */
        public int position;
        public List<SkuJson> skus;
    }

    public static class SkuJson {
        public long id;
        public String title;
        public float price;
        /**
         * Higher first.
         */
        public int priority;
        public String externalId;
    }
}
