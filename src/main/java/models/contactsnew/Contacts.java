/*
 * Holds a list of contacts with any errors, and searches full names by a case-insensitive
 * substring match after accents are stripped from both sides. setEditingContacts and
 * searchContacts lock the same object: while the editing flag is set, a search waits until a
 * cleared flag wakes it. Matches are deduplicated by id and then stable-sorted so contacts whose
 * first name starts with the search text come first. The caller passes the thread to watch, so
 * another thread can cancel a search by interrupting it.
 */
package models.contactsnew;

import android.os.Build;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Contacts {

	List<Contact> response=new ArrayList<Contact>();
	List<models.timelinenew.Error> errors;
	private boolean isContactEditing;	
	public List<Contact> getResponse() {
		return response;
	}
	public List<models.timelinenew.Error> getErrors() {
		return errors;
	}
	public List<Contact> getContacts() {
		return response;
	}
	public void addContact(Contact c){
		response.add(c);
	}
	
	/**
	 * Clearing the flag wakes every thread blocked in searchContacts; setting it makes later
	 * searches wait until it is cleared.
	 */
	public synchronized void setEditingContacts(boolean b){
		this.isContactEditing=b;
		if (!isContactEditing){
			notifyAll();
		}
		
	}
	
	/**
	 * Returns null, not an empty list, when the calling thread is interrupted while waiting, or the
	 * given thread during the scan or after sorting.
	 */
	public synchronized List<Contact> searchContacts(String search,Thread currentThread) {
		 // The query is normalized once, so "José" becomes "Jose" and matches names stripped the
		 // same way.
		 search=removeDiacriticalMarks(search);
		List<Contact> contactsReturn = new ArrayList<Contact>();
		List<Contact> contactsFalseName = new ArrayList<Contact>();
		List<Contact> contactsFirstNameFalse = new ArrayList<Contact>();
		List<Contact> contactFalseWorl = new ArrayList<Contact>();
		// wait until the contact list is no longer being edited
		while (this.isContactEditing){
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
				return null;
			}
		}
		for (Contact contact : response) {
			if (currentThread.isInterrupted()){
				contactsReturn=null;
				return contactsReturn;
			}
			// Each contact needs a non-null name and full name, since Normalizer.normalize throws
			// NullPointerException on null.
			String contactName = removeDiacriticalMarks(contact.getName().getFull());
			if (StringUtils.containsIgnoreCase(contactName, search)){
				// A duplicate id in response is added once.
				if (!contactsExists(contactsFalseName, contact.getId())){
					contactsFalseName.add(contact);
				}
			}
		}
		
		// Both branches append the three lists in the same order, so the resulting list is the
		// same either way.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			contactsReturn.addAll(contactsFalseName);
			contactsReturn.addAll(contactFalseWorl);
			contactsReturn.addAll(contactsFirstNameFalse);
		}else {
			for (Contact c : contactsFalseName) {
				contactsReturn.add(c);
			}
			for (Contact c : contactFalseWorl) {
				contactsReturn.add(c);
			}
			for (Contact c : contactsFirstNameFalse) {
				contactsReturn.add(c);
			}
		}
		// Collections.sort is stable, so contacts that rank equal keep their scan order. Example
		// with search "mar": if "Amara" precedes "Mark" in response, both match, but Mark sorts
		// first because his first name starts with "mar".
		Collections.sort(contactsReturn, new MyContactsComparator(search));
		if (currentThread.isInterrupted()){
			contactsReturn=null;
		}		
		return contactsReturn;
	}
	
	/**
	 * NFD splits an accented letter into its base letter plus combining marks, and the regex then
	 * removes the marks, so "é" becomes "e".
	 */
	private String removeDiacriticalMarks(String string) {
	    return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}
	
	/**
	 * A linear scan comparing ids with equals; it stops at the first match, and an empty list
	 * returns false.
	 */
	public boolean contactsExists(List<Contact> lc,String id_contact){
		boolean result=false;
		for (Contact c : lc) {
			if (c.getId().equals(id_contact)){
				result=true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Returns the same flag that makes searchContacts wait.
	 */
	public boolean downloadingContacts(){
		return isContactEditing;
	}
	
	/**
	 * Sorts response in place with String.compareTo, which is case-sensitive and ignores locale,
	 * so "bob" sorts after "Carl".
	 */
	public void orderByName(){
		Collections.sort(response, new Comparator<Contact>() {
			@Override
			public int compare(Contact lhs, Contact rhs) {
				return lhs.getName().getFull().compareTo(rhs.getName().getFull());
			}
		});
	}
	
	// puts contacts whose first name starts with the search text first
	public class MyContactsComparator implements Comparator<Contact> {
		
		private String search;
		
		public MyContactsComparator(String search){
			this.search=search;
		}

		@Override
		public int compare(Contact arg0, Contact arg1) {
			// Returns 0 when both first names start with the search text, or neither does, and
			// leaves their order to the stable sort. The first name is compared as stored, without
			// removing marks.
			if (StringUtils.startsWithIgnoreCase(arg0.getName().getFirst(), removeDiacriticalMarks(search)) && !StringUtils.startsWithIgnoreCase(arg1.getName().getFirst(), removeDiacriticalMarks(search))){
				return -1;
			}else if (!StringUtils.startsWithIgnoreCase(arg0.getName().getFirst(), removeDiacriticalMarks(search)) && StringUtils.startsWithIgnoreCase(arg1.getName().getFirst(), removeDiacriticalMarks(search))){
				return 1;
			}
			return 0;
		}

	}
	
}
