/*
 * Saves and reads back text values whose visibility depends on login ids, business-use-case names
 * and a match mode. setValues copies an incoming SingleWindow onto the row found by its bucKey,
 * turning the text into a Clob before saving. getValues loads every stored row and takes the
 * current user from a thread variable. For each row, checkConditions calls getMatchedUserId and
 * getMatchedBuc, which append the row's text to a shared list when it applies. The collected list
 * becomes the value of the returned object.
 */
package com.garlevel.essentials.implementation;

import com.garlevel.essentials.singlewindow.concrete.SingleWindow;
import com.garlevel.essentials.singlewindow.interfaces.SingleWindowInterface;
import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.BusinessUseCase;
import com.garlevel.mcap.core.external.apiengine.concrete.APICallContext;
import com.garlevel.mcap.core.external.basic.entities.concrete.User;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.logging.concrete.LogMe;
import com.garlevel.mcap.core.external.utils.HibernateUtil;
import com.garlevel.mcap.core.external.utils.ThreadUtils;

import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.sql.rowset.serial.SerialClob;

public class SingleWindowImplementation implements SingleWindowInterface{
	
	Configuration configuration;

	public APICallContext getAPICallContext() throws Exception {
		return null;
	}

	public void setAPICallContext(APICallContext apiCallContext) throws Exception {
		
	}

	public Configuration getConfiguration() throws Exception {
		return configuration;
	}

	public void setConfiguration(Configuration configuration) throws Exception {
		this.configuration = configuration;
	}

	public String getSolutionVersion() throws Exception {
		return null;
	}

	public String getAbstractionName() throws Exception {
		return null;
	}

	public String getIdentifier() throws Exception {
		return null;
	}

	@Override
	public SingleWindow setValues(SingleWindow object) throws Exception 
	{
		try
		{
		Long currentId = null;
		Boolean isPresent = false;
		SingleWindow obj = new SingleWindow();
		//below to check if bucKey is present in DB or not, if present then fetch data of that Object 
		obj.setBucKey(object.getBucKey());
		// The lookup result replaces obj, so the fields set below land on whatever object the
		// search returns, and saveOrUpdate then stores it. The key is copied again because that
		// returned object may differ from the one the key was set on.
		obj = obj.searchByNaturalKeys();
		obj.setBucKey(object.getBucKey());
		
		//convert String to Clob
		Clob myClobFile = new SerialClob(object.getValue().toCharArray());
		
		obj.setClobValue(myClobFile);
		obj.setLogInIds(object.getLogInIds());
		obj.setBucIds(object.getBucIds());
		obj.setMode(object.getMode());
		obj.setScope(object.getScope());
		obj.saveOrUpdate();
		
		LogMe.logMe(2, "bucKey for currently saved object is :"+obj.getBucKey());
		return obj;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			LogMe.logMe(4, e);
			
			// Callers see only this message; the original exception shows up only in the log and
			// the printed stack trace.
			throw new Exception("Error in saving values for singlewindow");
		}
	}

	@Override
	public SingleWindow getValues(BusinessUseCase currentBuc) throws Exception 
	{
		try
		{
		ThreadUtils threadUtils = new ThreadUtils();
		// A User must be stored under the "user" thread variable, because getMatchedUserId reads
		// its name for each id it compares.
		User currentUser = (User)threadUtils.getThreadVariable("user");		
		ArrayList<String> finalList = new ArrayList<>();
		
		String bucKey = "";
		String value = "";
		String login = "";
		String mode = "";
		String scope = "";
		SingleWindow singleWindowObj = null;
		 List singleWindowList;
		 singleWindowList = HibernateUtil.getListForSingleWindow();
		 
		 Long currentId = null;
		 String tempStr = "";
		 int count = 0;
		
		for (Iterator iterator = singleWindowList.iterator(); iterator.hasNext();) 
		{
			// singleWindowObj keeps the last row after the loop, so the returned object's key,
			// ids, mode and scope come from that row, not from a matching one.
			singleWindowObj = (SingleWindow) iterator.next();
			
			System.out.println("Key: "+singleWindowObj.getBucKey());
			bucKey = singleWindowObj.getBucKey();
			//if BucKey received is proper then only generate all data  otherwise no use to  convert it to Clob and split it further for use 
			if(bucKey != null && !bucKey.equalsIgnoreCase(""))
			{

				//convert Clob to String
				value = convertClobToString(singleWindowObj.getClobValue());

				//split logInIds
				tempStr = singleWindowObj.getLogInIds();
				//need only inside value
				tempStr = tempStr.substring(1, tempStr.length()-1);
				// an empty list has no ids, not one empty id
				String[] logInIds = tempStr.isEmpty() ? new String[0] : tempStr.split(",");
				System.out.println("logInIds: "+Arrays.toString(logInIds));

				//split bucIds
				tempStr = singleWindowObj.getBucIds();
				//need only inside value
				tempStr = tempStr.substring(1, tempStr.length()-1);
				String[] bucIds = tempStr.isEmpty() ? new String[0] : tempStr.split(",");

				mode = singleWindowObj.getMode();

				// For example, a stored logInIds of ['a','*'] loses its brackets, is split into
				// 'a' and '*', and has the quotes removed inside getMatchedUserId. That method
				// edits the array in place, so each array must reach its matcher only once.
				checkConditions(bucKey, value, logInIds, bucIds, mode, currentUser, currentBuc, finalList);
			}
			
		}
		
		// With no rows at all, a blank object is returned instead of null.
		if(singleWindowObj == null)
		{
			singleWindowObj = new SingleWindow();
			singleWindowObj.setBucKey("");
			singleWindowObj.setBucIds("");
			singleWindowObj.setLogInIds("");
			singleWindowObj.setMode("");
			singleWindowObj.setScope("");
		}
		
		// Two matched texts x and y give "[x, y]"; with no match the value is the empty string.
		if(finalList.isEmpty() || finalList == null)
		{
			singleWindowObj.setValue("");
			return singleWindowObj;
		}
		else
		{
			singleWindowObj.setValue(finalList.toString());
			return singleWindowObj;
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			LogMe.logMe(4, e);
			
			throw new Exception("Error in getting values for SingleWindow");
		}
	
	}
	
	/**
	 * Copies the elements in order into a new list; an empty array gives an empty list.
	 */
	public static ArrayList<String> convertStringToArrayList(String[] tempArray)
	{
		ArrayList<String> tempList = new ArrayList<>();
		for(int i=0 ;i < tempArray.length ;i++)
		{
			tempList.add(tempArray[i]);
		}
		return tempList;
	}
	
	/**
	 * Reads the whole character stream one char at a time until end of stream, and closes the
	 * reader even when a read fails.
	 */
	public static String convertClobToString(Clob clob) throws IOException, SQLException 
	{
		Reader reader = null;
		int c = -1;

		reader = clob.getCharacterStream();
		StringBuilder sb = new StringBuilder();

		try {
		while ((c = reader.read()) != -1) {
			sb.append((char) c);
		}
		} finally {
			reader.close();
		}

		return sb.toString();
	}
	
	/**
	 * Each id loses its first and last character in place before it is compared. The first "*" or
	 * case-insensitive match with the user name adds value once and returns true; otherwise
	 * nothing is added.
	 */
	public static boolean getMatchedUserId(String logInIds[],String value,
			User currentUser,ArrayList<String> finalList)
	{
		for(int i =0 ;i<logInIds.length ;i++)
		{
			//remove the enclosing characters
			logInIds[i] = logInIds[i].substring(1,logInIds[i].length()-1);
			if(logInIds[i].equalsIgnoreCase("*"))
			{
				//IF * is present then no need to check further
				finalList.add(value);
				return true;
			}
			if(logInIds[i].equalsIgnoreCase(currentUser.getUserName()))
			{
				finalList.add(value);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same scan as getMatchedUserId, compared against the current business use case's name.
	 */
	public static boolean getMatchedBuc(String bucIds[],String value,
			BusinessUseCase currentBuc,ArrayList<String> finalList)
	{
		for(int i =0 ;i<bucIds.length ;i++)
		{
			//remove the enclosing characters
			bucIds[i] = bucIds[i].substring(1,bucIds[i].length()-1);
			if(bucIds[i].equalsIgnoreCase("*"))
			{
				//IF * is present then no need to check further
				finalList.add(value);
				return true;
			}
			if(bucIds[i].equalsIgnoreCase(currentBuc.getBucName()))
			{
				finalList.add(value);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * With "or", the use-case test runs only if the user test failed, so a row adds its value at
	 * most once. A mode other than "or" or "and" (case-insensitive) adds nothing.
	 */
	public static void checkConditions(String bucKey,String value, String logInIds[],
			String bucIds[] ,String mode,User currentUser,
			BusinessUseCase currentBuc,ArrayList<String> finalList)
	{
		
		if(mode.equalsIgnoreCase("or"))
		{
			boolean matched = false;
			matched = getMatchedUserId(logInIds, value, currentUser, finalList);
			if(matched == false)
			{
				matched = getMatchedBuc(bucIds, value, currentBuc, finalList);
			}
		}
		else if(mode.equalsIgnoreCase("and"))
		{
			// Each matcher adds the value on its own match, so the list is trimmed afterwards. If
			// both matched, two copies were added and one is removed, leaving one. If one matched,
			// its single copy is removed. If neither matched, nothing was added.
			boolean userMatched = false, bucMatched = false;
			
			userMatched = getMatchedUserId(logInIds, value, currentUser, finalList);
			bucMatched = getMatchedBuc(bucIds, value, currentBuc, finalList);
			
			if(userMatched && bucMatched)
			{
				//both conditions are true
				finalList.remove(finalList.size()-1);
			}
			else if(userMatched || bucMatched)
			{
				//only one condition matched, so remove the value it added
				finalList.remove(finalList.size()-1);
			}
		}
	}

}
