/*
 * A started service that polls restaurant open status on a timer. Five minutes after each start,
 * and every minute after that, it sends the ids of all loaded restaurants in one request. A
 * successful reply updates RestaurantStatusListHandler, re-sorts the restaurants and broadcasts an
 * update action. Errors go to the common API error handler.
 */
package com.brivolio.theseafoodshack.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brivolio.theseafoodshack.data.ApiHandler;
import com.brivolio.theseafoodshack.data.RestaurantStatusListHandler;
import com.brivolio.theseafoodshack.data.RestaurantsApiHandler;
import com.brivolio.theseafoodshack.data.RestaurantsDataHandler;

import java.util.Timer;
import java.util.TimerTask;

public class CheckRestaurantsStatusService extends Service {

    private Timer mTimer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start replaces the running timer, so only one polling schedule exists and the
        // five-minute delay starts again.
        if(mTimer!=null){
            mTimer.cancel();
            mTimer = null;
        }

        mTimer = new Timer();
        TimerTask checkRestaurantStatusTask = new TimerTask() {

            public void run() {
                final RestaurantsDataHandler restaurantsDataHandler = RestaurantsDataHandler.Companion.getInstance(CheckRestaurantsStatusService.this);
                final int restaurantQuantity = restaurantsDataHandler.getRestaurants().size();

                // When no restaurants are loaded, the tick sends nothing and waits for the next
                // one.
                if(restaurantQuantity > 0){

                    String allRestaurantIds = "";

                    for(int i = 0; i< restaurantQuantity; i++){
                        allRestaurantIds += restaurantsDataHandler.getRestaurants().get(i).id + ",";
                    }

                    // Strips the trailing comma: ids 3 and 7 build "3,7,", which becomes "3,7".
                    if(!allRestaurantIds.isEmpty())
                         allRestaurantIds = allRestaurantIds.substring(0, allRestaurantIds.length() - 1);

                    RestaurantsApiHandler apiHandler = new RestaurantsApiHandler();
                    apiHandler.getRestaurantStatus(allRestaurantIds)
                            .map(getRestaurantsStatusResult -> {
                                // The status is stored first, then the list is re-sorted, then the
                                // broadcast is sent, so receivers see both changes.
                                RestaurantStatusListHandler.Companion.getInstance().updateRestaurantStatusList(getRestaurantsStatusResult);
                                restaurantsDataHandler.sortRestaurants();

                                Intent intent = new Intent();
                                intent.setAction("com.brivolio.theseafoodshack.UPDATE_RESTAURANT_ONLINE_STATUS");
                                sendBroadcast(intent);

                                return true;
                            })
                            .subscribe(result -> {
                            },error -> ApiHandler.Companion.getApiHandlerInstance().handleCommonError(CheckRestaurantsStatusService.this, error, "CheckRestaurantsStatusService", "onStartCommand", false));
                }


            }
        };

        // schedule task
        //Delay 5 minutes from initialization, then repeat every minute
        mTimer.schedule(checkRestaurantStatusTask, 300000L, 60000L);

        // Asks the system to recreate the service after it is killed. That calls onStartCommand
        // again, which sets up a new timer.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if(mTimer!=null){
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }
}
