/*
 * Checked exception PJSIPManager throws when a PJSIP step or host lookup fails.
 */
package com.cynelix.mobile.service.sip;

public final class SipException extends Exception
{
  public SipException()
  {
    super();
  }
  
  public SipException(String message)
  {
    super(message);
  }
}
