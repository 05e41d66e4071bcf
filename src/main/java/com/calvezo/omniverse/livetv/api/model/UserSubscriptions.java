/*
 * Keeps subscription ids in a Vector without duplicates and answers whether a positive id is among
 * them; reset empties the list.
 */
package com.calvezo.omniverse.livetv.api.model;

import java.util.Vector;

public class  UserSubscriptions{

   private Vector  mSubscriptions = new Vector();

   public void reset()
   {
       mSubscriptions.clear();
   }

   public void addSubscription(int subscriptionId)
   {
      if (mSubscriptions.contains(subscriptionId) == false)
      {    
         mSubscriptions.add(subscriptionId);
      }  
   }
   
   public boolean isSubscribed(int subscriptionId)
   {
       boolean isContains = false; 
       
       // Ids of zero or below always report as not subscribed, even though addSubscription stores
       // them.
       if (subscriptionId > 0 && mSubscriptions.contains(subscriptionId) == true)
       {
          isContains = true;
       }
       
       return isContains;
   }
   
   public String toString()
   {
      return mSubscriptions.toString();
   }
   
}
