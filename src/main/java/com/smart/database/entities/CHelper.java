/*
 * Typed text entry built on CBase, whose key always comes from CSQLUtils.GenUUID(); its HelperType
 * converts to and from an int ordinal.
 */
package com.smart.database.entities;

import com.smart.database.CSQLUtils;

public class CHelper extends CBase {
    public enum HelperType {
        NONE,                       /*0*/
        WORSHIPSTYLE,               /*1*/
        DENOMINATION,               /*2*/
        LEADER,                     /*3*/
        ERROR;                      /*4*/

        public static final HelperType valueOf(int val) {
            HelperType[] values = values();
            // Any int outside the enum's range gives ERROR: -1 and 5 both yield ERROR, while 2
            // yields DENOMINATION.
            return ((val < 0) || (val >= values.length)) ? ERROR : values[val];
        }
    };
    private String          mContent;
    private HelperType      mHelperType;
    
    public CHelper(String keyid, String content, HelperType helperType) {
        super(CSQLUtils.GenUUID());         // ignore key id - create new one in place
        mContent = content;
        mHelperType = helperType;
    }
    
    public String getContent() { return mContent; }
    public HelperType getHelperType() {return mHelperType; }
    /**
     * A null type reports NONE's ordinal, 0.
     */
    public int getHelperTypeOrdinal() { return mHelperType != null ? mHelperType.ordinal() : HelperType.NONE.ordinal(); }

}
