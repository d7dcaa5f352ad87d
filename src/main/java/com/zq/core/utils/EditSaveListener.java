package com.zq.core.utils;

/**
 * Callback that receives the text before and after an edit.
 */
public interface EditSaveListener
{
	public void save(String oldStr,String newStr);
}
