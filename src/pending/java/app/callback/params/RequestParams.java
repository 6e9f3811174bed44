/*
 * Serializable subclass of BaseParams that adds no fields or methods.
 */
package app.callback.params;

import com.baidu.mapapi.http.wrapper.BaseParams;

import java.io.Serializable;

public class RequestParams extends BaseParams implements Serializable {
}
