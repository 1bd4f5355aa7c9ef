// Stand-in for the old WeChat SDK package (not served here; the new opensdk is used where the code asks for it).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
