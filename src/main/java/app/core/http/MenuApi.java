/*
 * Retrofit declaration of one GET request that loads the menu entries for a user and application
 * ID, delivered as an RxJava Observable list.
 */
package app.core.http;

import com.telrevex.pro.bean.HomeSortMenuBean;

import java.util.List;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Menus of the toolbox tab.
 *
 * <p>Path: {@code api/menu/getMenus} relative to core.app.net.HttpClient#getBaseUrl().
 */
public interface MenuApi {

    @GET("api/menu/getMenus")
    Observable<List<HomeSortMenuBean>> getMenus(@Query("userId") String userId,
                                                @Query("applicationId") String applicationId);
}
