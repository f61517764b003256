/*
 * Compares two JSON texts for containment rather than strict equality: each key of the first
 * object, or each element of the first array, must find an equal value somewhere in the second,
 * and extras in the second are ignored. compare parses both strings, then compareJsonObject and
 * compareJsonArray recurse through compareJsonValue for nested values. Array order does not
 * matter, and an empty first object or array compares as false.
 */
package com.eltevo.pushservice.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompareJson {
    
    /**
     * Text that parses as neither object nor array stays a String, so two plain strings fall
     * through both branches and return false. Mixed kinds, such as object versus array, fail the
     * class check.
     */
    public boolean compare(String x1, String x2){
        Object json1 = detectType(x1);
        Object json2 = detectType(x2);
        boolean y;
        if (json1.getClass().equals(json2.getClass())) {
            String className = detectType(x1).getClass().toString();
            if (className.equals(JSONObject.class.toString())) {
                y = compareJsonObject((JSONObject) json1, (JSONObject)json2);
                System.out.println("main object:"+y);
                return y;
            }else if (className.equals(JSONArray.class.toString())) {
                y = compareJsonArray((JSONArray) json1, (JSONArray) json2);
                System.out.println("main array:"+y);
                return y;
            }
            
        }
        return false;
    }
    
    private  boolean compareJsonObject(JSONObject json1,JSONObject json2){
        System.out.print("object json1: "+json1+" json2: "+json2+"\n");
        List<String> fJsonKey = getKey(json1);
        List<String> sJsonKey = getKey(json2);
        boolean current = false;
        // For each key of json1 the loop scans json2's keys, and current resets per key so one
        // missing or unequal key returns false at once. Example: {"a":1} against {"a":1,"b":2} is
        // true, but the reverse is false because "b" finds no match.
        for(int i=0; i<fJsonKey.size(); i++){
            current = false;
            for(int j=0; j<sJsonKey.size(); j++){
                if(fJsonKey.get(i).equals(sJsonKey.get(j))){
                    try {
                        Object val1 = json1.get(fJsonKey.get(i));
                        Object val2 = json2.get(sJsonKey.get(j));
                        current=compareJsonValue(val1, val2);
                        if(current){
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
               }
            }
            System.out.println("object:"+current);
            if(!current){
                return current;
            }
        }
        
        // Holds the last key's result; with no keys the loop never runs and the initial false is
        // returned.
        return current;
    }
    
    private boolean compareJsonArray(JSONArray json1, JSONArray json2){
        System.out.print("array json1: "+json1+" json2: "+json2+"\n");
        boolean current = false;
        int length1 = json1.length();
        int length2 = json2.length();
        // Each element of json1 may match any element of json2, and one json2 element can match
        // several json1 elements, so [1,1] against [1] is true.
        for(int i=0; i<length1; i++){
            current = false;
            
            for(int j=0; j<length2; j++){
                try {
                    Object val1 = json1.get(i);
                    Object val2 = json2.get(j);
                    current = compareJsonValue(val1, val2);
                    if(current){
                        break;
                    }
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            System.out.println("array:"+current);
            if(!current){
                return current;
            }
            
        }
        return current;
    }
    
    /**
     * Scalars count as equal only with the same boxed class and equals, so Integer 1 versus Long 1
     * or Double 1.0 is false. JSON null matches by identity with JSONObject.NULL, and nested
     * objects and arrays recurse.
     */
    private boolean compareJsonValue(Object js1, Object js2) {
        if (js1 == null && js2 == null) {
            return true;
        }
        
        if (js1 != null && js2 != null) {
            if (js1.getClass().equals(js2.getClass())) {
                String className = js1.getClass().toString();
                if (className.equals(String.class.toString())&&js1.equals(js2)) {
                    return true;
                } else if(className.equals(Double.class.toString())&&js1.equals(js2)
                        || className.equals(Integer.class.toString())&&js1.equals(js2)
                        || className.equals(Long.class.toString())&&js1.equals(js2)
                        || js1 == JSONObject.NULL && js2 == JSONObject.NULL
                        || className.equals(Boolean.class.toString())&&js1.equals(js2)){
                    return true;
                }else if (className.equals(JSONObject.class.toString())) {
                    return compareJsonObject((JSONObject)js1,(JSONObject)js2);
                    
                }else if (className.equals(JSONArray.class.toString())) {
                    return compareJsonArray((JSONArray)js1,(JSONArray)js2);
                }
            }
        }
        
        return false;
    }
    
    private List<String> getKey(JSONObject jsonObject){
        List<String> keyList = new ArrayList<String>();
        Iterator iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next().toString();
            keyList.add(key);
        }
        
        return keyList;
    }
    
    /**
     * Tries an object parse first, then an array parse; if both throw, the original string is
     * returned unchanged.
     */
    private Object detectType(String src){
        Object o = src;
        try {
            JSONObject data = new JSONObject(src);
            o = data;
        } catch (JSONException e) {
            try {
                JSONArray data = new JSONArray(src);
                o = data;
            } catch (JSONException e1) {}
        }
        return o;
    }
}
