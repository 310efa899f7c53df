package com.rennemex.sm3_mobile;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * 개요 : INI파일에서 GROUP에 대한 정보를 얻어 오기 위해 사용.
 * 세부 : INI파일 한개의 GROUP을 표현하기 위한 클래스를 지원한다.
 * </pre>
 */
public class IniGroup {
    private String groupName;
    /**
     * Keys are case-sensitive, and each key holds one value.
     */
    private Map<String, String> mapKeyValue = null;

    public IniGroup(String Name)
    {
        this.groupName = Name;
        mapKeyValue = new HashMap<String, String>();
    }

    /**
     * 해당 KEY에 대한 값이 존재 하는가?
     */
    public boolean ExistKey(String key)
    {
        return mapKeyValue.containsKey(key);
    }


    /**
     * 검색한 Key에 대해, 해당 값이 없는 경우 defaultValue값을 반환하고, 있는 경우 그 값을 반환한다.
     */
    public String GetVaule(String key, String defaultValue)
    {
        // A key stored with a null value returns null, not defaultValue.
        if(mapKeyValue.containsKey(key))
            return mapKeyValue.get(key);
        else
            return defaultValue;
    }

    /**
     * Key/Value 그룹에 추가한다. 해당 Key에 값이 이미 있는 경우 새 값으로 덮어쓴다.
     */
    public void AddVaule(String key, String value)
    {
        String strPutVal = "";
        // put returns the replaced value, which is not used.
        strPutVal = mapKeyValue.put(key, value);
    }
}
