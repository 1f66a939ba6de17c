/*
 * Runs as a background thread that fetches alarms from a management group's coordinating manager
 * over CIM and adds each valid one to that group. run opens a connection with the group's
 * credentials, calls getAlarms, and stores any failure for later reading through getException.
 * getAlarms builds an option list, calls GetRecords on the first LHN_AlertAndEventLog instance,
 * then keeps calling GetNextRecords with the returned iteration identifier while the call returns
 * 1.
 */
package com.hp.lhn.alarm;

import com.hp.lhn.CIMConnection;
import com.hp.lhn.core.model.Alarm;
import com.hp.lhn.core.model.ManagementGroup;
import com.hp.lhn.i18n.NewUserLocale;

import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.sblim.wbem.cim.CIMArgument;
import org.sblim.wbem.cim.CIMDataType;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.cim.CIMValue;
import org.sblim.wbem.client.CIMClient;

public class GetAlarmsThread extends Thread
{
  private static final String strNAMESPACE = "/root/cimv2";
  private static final String strMETHOD_GET_RECORDS = "GetRecords"; 
  private static final String strMETHOD_GET_NEXT_RECORDS = "GetNextRecords"; 
  private static final String strREQ_TYPE = "Type="; 
  private static final String strREQ_TYPE_ALL_ALARMS = "Type=AllAlerts"; 
  private static final String strREQ_FORMAT = "Format="; 
  private static final String strREQ_FORMAT_CLIENT = "Format=Client"; 
  private static final String strREQ_VERBOSITY = "Verbosity=";
  private static final String strREQ_VERBOSITY_STANDARD = "Verbosity=Standard";
  private static final String strLOCALE_LANGUAGE = "Language=";
  private static final String strNSM_IP_ADDRESSES = "NsmIpAddresses=";
  private static final String strGMT = "GMT";

  /**
   * Passed unchanged to every Alarm built from the returned records.
   */
  private String _timezone;
  private String _serialNumber;
  /**
   * Null after a fetch that did not throw; otherwise a new Exception carrying only the message of
   * what was thrown, without its cause or stack.
   */
  private Exception _exception;

  private final ManagementGroup managementGroup;
  
  public GetAlarmsThread(ManagementGroup managementGroup, String timezone)
  { setName("HP CIM_GetAlarmsThread");
    _timezone = timezone;
    this.managementGroup = managementGroup;
  }   // constructor method
  
  public void run()
  {
    assert managementGroup != null;
    CIMConnection cimConn =
      new CIMConnection (
        managementGroup.getCoordinatingManager().getIpAddress(),
        managementGroup.getUserName(),
        managementGroup.getPassword());
    CIMClient client = cimConn.getCIMClient();
    // Cleared before the fetch so that a null value means getAlarms completed.
    this._exception = null;
    // Catches any Throwable, errors included, and the finally block closes the client whether or
    // not the fetch failed.
    try
    { getAlarms(client);
    } catch (Throwable exc)
    { this._exception = new Exception(exc.getMessage());
    }
    finally
    { client.close();
    }
  }   // run method

  private void getAlarms(CIMClient client) throws Exception
  {
    assert client != null;
    Vector options = new Vector();
    options.add(strREQ_TYPE_ALL_ALARMS);
    options.add(strREQ_FORMAT_CLIENT);
    options.add(strREQ_VERBOSITY_STANDARD);

    Locale currentLocale =
      NewUserLocale.getInstance().getCurrentLocale();
    options.add(strLOCALE_LANGUAGE +
      NewUserLocale.getBackEndLocalePrefix(currentLocale));

    List nsmIpAddresses = managementGroup.getNsmIpAddresses();
    StringBuffer strbufNsmIpAddresses = new StringBuffer();
    // Joins the addresses with semicolons and no trailing separator, so "a" and "b" give
    // "NsmIpAddresses=a;b"; an empty list gives "NsmIpAddresses=" alone.
    for (int i = 0; i < nsmIpAddresses.size(); i++) {
      strbufNsmIpAddresses.append((String)nsmIpAddresses.get(i));
      if (i < nsmIpAddresses.size()-1)
        strbufNsmIpAddresses.append(";");
    }
    options.add(strNSM_IP_ADDRESSES + strbufNsmIpAddresses);
    String method = strMETHOD_GET_RECORDS;
    CIMValue IterId = null;
    // Each pass sends one request; the flag only goes false once a reply's return value is not
    // "1".
    for (boolean fGetRecords = true; fGetRecords; ) {
      Vector inargs = new Vector();
      // The same option array is sent on the first call and on every follow-up call.
      inargs.add(
        new CIMArgument(
          "OptionArray",
          new CIMValue(
            options.toArray(),
            new CIMDataType(24))));
      // Only follow-up calls carry the identifier taken from the previous reply.
      if(method.equals(strMETHOD_GET_NEXT_RECORDS))
      {
        inargs.add(new CIMArgument("IterationIdentifier", IterId));
      }
      Vector<CIMArgument> outargs = new Vector<CIMArgument>();
      CIMValue retval =
        invokeMethodOnFirstInstance(
          client,
          "LHN_AlertAndEventLog",
          method,
          inargs,
          outargs);
      // The first output argument holds the batch of record XML strings; null entries are skipped.
      Vector resourceIds = (Vector)outargs.get(0).
          getValue().getValue();
      for (int i = 0; i < resourceIds.size(); i++)
      {
          Object resourceXmlObj = resourceIds.get(i);
          if (resourceXmlObj != null)
          {
              String resourceXML = resourceXmlObj.toString();
              Alarm alarm = new Alarm(
                resourceXML,
                this._timezone,
                this.managementGroup);
              // Records whose event ID is not valid are dropped without error.
              if (alarm != null && alarm.isValidEventID())
                this.managementGroup.addAlarm(alarm);
          }
      }
      // A return value of "1" means more records remain; the second output argument then holds the
      // identifier for the next call.
      if (retval.getValue().toString().equals("1"))
      {
        method = strMETHOD_GET_NEXT_RECORDS;
        IterId = outargs.get(1).getValue();
        continue;
      }
      fGetRecords = false;
    }
  }
  
  /**
   * Uses whichever instance name the server enumerates first; if there is none it throws, which
   * run turns into the stored exception.
   */
  private CIMValue invokeMethodOnFirstInstance(CIMClient client, String className,  
      String method, Vector<CIMArgument> params, Vector<CIMArgument> output) 
          throws Exception {    
    // Getting reference to an instance and hence instance name. 
    client.setLocale(NewUserLocale.getInstance().getCurrentLocale());
    Enumeration enumInstance = client.enumerateInstanceNames( 
          new CIMObjectPath(className, strNAMESPACE));
      
    if (enumInstance != null && enumInstance.hasMoreElements()) {
      CIMObjectPath instanceName = (CIMObjectPath) enumInstance.nextElement();
            
      // Invoking method      
      return client.invokeMethod( instanceName,  method, params, output);
      
    }
    else {
      throw new Exception("No object found to invoke method");
    }
  }
  public String getCIMOperationDescription()
  { return "CIM GET ALARMS THREAD";
  }   // getCIMOperationDescription method
  
  /**
   * Meaningful once run has finished; while it is still running the value may still be null.
   */
  public Exception getException()
  { return this._exception;
  }   // getException method
}
