// Stand-in for the Baidu ad SDK com.baidu.mobads (not served): the parameters of a feed request.
package com.baidu.mobads.interfaces.feeds;

public interface IXAdFeedsRequestParameters {
}
