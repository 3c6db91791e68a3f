package com.jz.jar.search.entity.push;

/**
 * One push command. Gson writes it as {"cmd":"add","fields":{...}}.
 */
public class AliOpenSearchPushTemplate<T> {
    /** add, update or delete */
    private String                  cmd;
    private T                       fields;

    public AliOpenSearchPushTemplate(String cmd, T fields) {
        this.cmd = cmd;
        this.fields = fields;
    }
}
