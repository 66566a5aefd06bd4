/*
 * Holds the tags a user has unselected, split into the four groups "format", "entity", "state" and
 * "user". add merges a tag by name so that a SIMPLE tag and a GROUP tag of the same name do not
 * both remain in one group. size and filterCount give the total across all four lists, and the
 * class is Serializable so the whole filter can be stored or passed as one object.
 */
package fragments;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import models.organization.MyOrganizationObject;
import models.organization.TagType;

import org.apache.commons.lang3.SerializationUtils;

public class UnSelectedTags implements Serializable{

	/**
	 * A fixed serialVersionUID keeps serialized copies readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -8887752767482850189L;
	
	/**
	 * The lists are public and the getters return the same objects, so edits through either change
	 * this filter directly.
	 */
	public ArrayList<TagType> unselectedTagsFormat = new ArrayList<TagType>();
	public ArrayList<TagType> unselectedTagsEntity = new ArrayList<TagType>();
	public ArrayList<TagType> unselectedTagsState = new ArrayList<TagType>();
	public ArrayList<TagType> unselectedTagsUser = new ArrayList<TagType>();
	
	/**
	 * @return the serialversionuid
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	/**
	 * @return the unselectedTagsUser
	 */
	public ArrayList<TagType> getUnselectedTagsUser() {
		return unselectedTagsUser;
	}
	/**
	 * @return the unselectedTagsFormat
	 */
	public ArrayList<TagType> getUnselectedTagsFormat() {
		return unselectedTagsFormat;
	}
	/**
	 * @return the unselectedTagsEntity
	 */
	public ArrayList<TagType> getUnselectedTagsEntity() {
		return unselectedTagsEntity;
	}
	/**
	 * @return the unselectedTagsState
	 */
	public ArrayList<TagType> getUnselectedTagsState() {
		return unselectedTagsState;
	}
	
	public ArrayList<TagType> getUnselectedTagsByGroup(String group) {
		// An unknown group name returns null, which makes add throw a NullPointerException; a null
		// group throws the same exception.
		return (group.equals("format")) ? unselectedTagsFormat : (group.equals("entity")) ? unselectedTagsEntity : (group.equals("state")) ? unselectedTagsState : (group.equals("user")) ? unselectedTagsUser : null;
	}
	
	public void add(String group, TagType tagType){
		
		
		Iterator<TagType> iter = getUnselectedTagsByGroup(group).iterator();
		
		boolean contains = false;
		
		// For a SIMPLE tag, a SIMPLE entry with the same name marks it as present, and a GROUP
		// entry with that name is removed. For example, [GROUP "x"] plus SIMPLE "x" becomes
		// [SIMPLE "x"].
		if(tagType.getType() == MyOrganizationObject.Type.SIMPLE ){
			
			while(iter.hasNext()){
			TagType tt = iter.next();
			
			
			if(tt.getName().equals(tagType.getName()) && tt.getType() == tagType.getType())
				contains = true;
			else
			if(tt.getName().equals(tagType.getName()) && tt.getType() == MyOrganizationObject.Type.GROUP){
				Log.d("PESTANA", "Remove group");
				// iter.remove is used so that removing entries during the loop does not throw a
				// ConcurrentModificationException.
				iter.remove();
			}
			
				}
			
			// The add happens after the loop ends, so the list is not changed while it is being
			// iterated.
			if(!contains)
				getUnselectedTagsByGroup(group).add(tagType);
				
		}
		else{
			
			// Any type other than SIMPLE goes through the group branch.
			Iterator<TagType> iter2 = getUnselectedTagsByGroup(group).iterator();
			
			while(iter2.hasNext()){
				TagType tt = iter2.next();
				// The first GROUP entry with the same name absorbs the new tag's group tags and
				// ends the call, so SIMPLE entries of that name after it are left in place. For
				// example, [SIMPLE "x", GROUP "x"] loses the SIMPLE tag and then merges into the
				// group.
				if(tt.getName().equals(tagType.getName()) && tt.getType() == MyOrganizationObject.Type.GROUP ){
					tt.getGroupTags().addAll(tagType.getGroupTags()); // Merge new item
					Log.d("PESTANA", "Add existent group");
					return;
				}
				else
					if( tt.getName().equals(tagType.getName()) && tt.getType() == MyOrganizationObject.Type.SIMPLE ){
						Log.d("PESTANA", "remove cenas because yes: Existent name: "+ tt.getName()+" : newTagType: "+tagType.getName()+ " : existente tagType:"+tt.getType() );
						iter2.remove();
					}
				
			}
			
			// A copy is stored, so later merges and includeTag never edit the organization's own tag.
			getUnselectedTagsByGroup(group).add(SerializationUtils.clone(tagType));
			return;
		}
		
	}
	
	
	public int filterCount(){
		
		// This is the same total as size; for example, 2 format tags and 1 user tag give 3.
		return unselectedTagsFormat.size() + unselectedTagsEntity.size() + unselectedTagsState.size() + unselectedTagsUser.size();
		
	}
	
	public int size(){
		return unselectedTagsFormat.size() + unselectedTagsEntity.size() + unselectedTagsState.size() + unselectedTagsUser.size();
	}
	
	@Override
	public String toString(){
		// Produces one line per group, in the order format, entity, state and user.
		return unselectedTagsFormat.toString() + "\n" +
		unselectedTagsEntity.toString() + "\n" + 
		unselectedTagsState.toString() + "\n" +
		unselectedTagsUser.toString();
	}
}
