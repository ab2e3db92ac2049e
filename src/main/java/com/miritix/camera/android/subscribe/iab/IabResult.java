/*
 * Pairs a billing response code with a message. Only the OK code counts as success, so every
 * negative local code and every non-zero service code is a failure.
 */
package com.miritix.camera.android.subscribe.iab;

/**
 * 一次计费操作的结果：billing 服务的响应码（或 IabHelper 自己的错误码）和说明
 */
public class IabResult
{
    
    private int response;
    
    private String message;
    
    public IabResult(int response, String message)
    {
        this.response = response;
        // The code is appended to the text, e.g. (-1005, "User canceled.") gives "User canceled.
        // (response: -1005)".
        this.message = message + " (response: " + response + ")";
    }
    
    public int getResponse()
    {
        return response;
    }
    
    public String getMessage()
    {
        return message;
    }
    
    public boolean isSuccess()
    {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }
    
    public boolean isFailure()
    {
        return !isSuccess();
    }
    
    @Override
    public String toString()
    {
        return "IabResult: " + message;
    }
}
