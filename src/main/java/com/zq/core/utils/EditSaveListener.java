package com.zq.core.utils;

/**
 * Callback that receives edited text together with the id of the item it belongs to.
 */
public interface EditSaveListener
{
	public void save(String content,String id);
}
