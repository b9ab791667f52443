/*
 * Signals a sort failure, carrying only a message that it passes on to XException.
 */
package com.hp.ov.activator.xmaps.utils.sort;

import com.hp.ov.activator.xmaps.XException;

public class XSortException
  extends XException
{

  private static final long serialVersionUID = -264974145916375412L;

  public XSortException(String message) {
    super(message);
  }
}
