/*
 * Maps HTTP method names to enum constants; getType looks up a name by exact, case-sensitive match
 * and throws a RuntimeException when none of the four matches.
 */
package com.elsanor.mobifitnessdemo.api.network;

public enum RequestType {
    POST("POST"),
    PUT("PUT"),
    GET("GET"),
    DELETE("DELETE");

    private String mTypeValue;

    RequestType(final String type){
        mTypeValue = type;
    }

    public String getTypeValue(){
        return mTypeValue;
    }

    public static RequestType getType(final String pType){
        for(RequestType type : RequestType.values()){
            if (type.getTypeValue().equals(pType))
                return type;
        }
        throw new RuntimeException("Unknown type instead of RequestType");
    }
}
