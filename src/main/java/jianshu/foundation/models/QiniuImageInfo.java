/*
 * Serializable holder of image metadata: result code, error text, format, size, color model and
 * frame count.
 */
package jianshu.foundation.models;

import java.io.Serializable;

public class QiniuImageInfo implements Serializable {
  public int code;
  public String error;
  public String format;
  public int width;
  public int height;
  public String colorModel;
  public int frameNumber;
}
