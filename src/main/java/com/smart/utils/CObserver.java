package com.smart.utils;

import com.smart.data.CActivity.ActivityType;
import com.smart.data.CPushNotification;
import com.smart.data.CUserProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide broadcaster. Callbacks run synchronously on the calling thread, in registration
 * order.
 */
public final class CObserver {
	public static interface IObserver {
		/**
		 * This method is invoked when the Application code calls the CObserver.notifyDataSetChanged() method.
		 * The implementation of this method in the Observers should check for and initiate UI updating processes.
		 */
		void onNotifyDataChanged();
		
		void onForbidden();

		void onWaitApproved();
	}
	
	public static interface IGiveObserver extends IObserver {
	}
	
	public static interface ILaunchObserver extends IObserver {
		void onNotification(CPushNotification details);

		/**
		 * Switch Sub panel content by ActivityType.
		 * @param userProfile
		 * @param type	- Sub panel type
		 * @param subCategory
		 */
		void onSwitchSubPanel(CUserProfile userProfile, ActivityType type, Object subCategory);
		
		/**
		 * Switch Church profile panel directly to the open Activity Panel for entered ActivityType.
		 * @param churchId
		 * @param type	- Sub panel type
		 * @param subCategory
		 */
		void onSwitchSubPanel(int churchId, ActivityType type, Object subCategory);

		void onShowMenu();
	}
	
	private List<IObserver> _observers = null;
	private static final CObserver _instance = new CObserver();
	
	private CObserver(){
		_observers = new ArrayList<IObserver>();
	}
	
	public synchronized static CObserver getInstance(){
		return _instance;
	}

	public void addObserver(IObserver observer){
		// Duplicate registrations are ignored, so each observer hears an event once.
		if(_observers != null && !_observers.contains(observer)){
			_observers.add(observer);
		}
	}

	public void removeObserver(IObserver observer){
		if(_observers != null){
			_observers.remove(observer);
		}
	}

	public void removeAllObjects() {
		if(_observers != null){
			_observers.clear();
		}
	}
	
	public void notifyDataSetChanged(){
		if(_observers != null){
			// Observers must not add or remove observers from inside a callback, or the for-each
			// iterator throws ConcurrentModificationException.
			for(IObserver observer: _observers){
				observer.onNotifyDataChanged();
			}
		}
	}
	
	public void sendNotification(CPushNotification details){
		if(_observers != null){
			for(IObserver observer: _observers){
				// Only launch observers receive this; all others are skipped.
				if(observer instanceof ILaunchObserver){
					((ILaunchObserver)observer).onNotification(details);
				}
			}
		}
	}
	
	public void switchSubPanel(CUserProfile user, ActivityType type, Object category){
		if(_observers != null){
			for(IObserver observer: _observers){
				if(observer instanceof ILaunchObserver){
					((ILaunchObserver)observer).onSwitchSubPanel(user, type, category);
				}
			}
		}
	}
	
	public void switchSubPanel(int id, ActivityType type, Object category){
		if(_observers != null){
			for(IObserver observer: _observers){
				if(observer instanceof ILaunchObserver){
					((ILaunchObserver)observer).onSwitchSubPanel(id, type, category);
				}
			}
		}	
	}
	
	public void forbidden(){
		if(_observers != null){
			for(IObserver observer: _observers){
				observer.onForbidden();
			}
		}
	}
	
	public void waitApproved(){
		if(_observers != null){
			for(IObserver observer: _observers){
				observer.onWaitApproved();
			}
		}
	}
	
	public void showMenu(){
		if(_observers != null){
			for(IObserver observer: _observers){
				if(observer instanceof ILaunchObserver){
					((ILaunchObserver)observer).onShowMenu();
				}
			}
		}
	}
	
	public void updateGives(){
		if(_observers != null){
			for(IObserver observer: _observers){
				// Reaches only IGiveObserver, unlike notifyDataSetChanged, which reaches every
				// observer.
				if(observer instanceof IGiveObserver){
					((IGiveObserver)observer).onNotifyDataChanged();
				}
			}
		}
	}
}
