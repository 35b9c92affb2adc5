/*
 * Declares the contract for reading and setting two room permission flags, one for chat and one
 * for kicking.
 */
package com.quavatro.cyvozo.business.room.model.manager;

public interface ForbidControl {
	
	   public void setChatForbidden(boolean isForbidden);
		 
	   public void setKickForbidden(boolean isForbidden);
	   
	   public boolean isKickForbidden();
	   
	   public boolean isChatForbidden();
	   

}
