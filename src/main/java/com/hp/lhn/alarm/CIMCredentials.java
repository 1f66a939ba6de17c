package com.hp.lhn.alarm;

/**
 * Mutable holder for one username and password pair; the setters change only this instance.
 */
public class CIMCredentials
{
   private String _cimUsername;
   private String _cimPassword;

   public CIMCredentials(String userName, String password)
   {
      _cimUsername = userName;
      _cimPassword = password; 
   }
   
   public String getUsername()
   {
      return _cimUsername;
   }
   public void setUsername(String un)
   {
      _cimUsername = un;
   }
   public String getPassword()
   {
      return _cimPassword;
   }
   public void setPassword(String pw)
   {
      _cimPassword = pw;
   }
   
   /*
    * The IP address is currently ignored; the default credentials, the
    * settings cim.username and cim.password (by default admin and admin),
    * are returned for every management server.
    */
   public static CIMCredentials getCIMCredentials(String ipAddress){
      return getCIMCredentialsAvailNSM();

   }
   public static CIMCredentials getCIMCredentialsAvailNSM(){
          // Builds a new object and reads both system properties on every call, so changed
          // properties take effect on the next call.
          return new CIMCredentials(System.getProperty("cim.username", "admin"),
                System.getProperty("cim.password", "admin"));
        }
}
