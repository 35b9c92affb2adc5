/*
 * Empty WebServiceMarker implementation that WebViewModule registers in ServiceCenter.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebServiceMarker;

public class WebServiceImpl implements WebServiceMarker
{
  public WebServiceImpl() {

  }
}
