package com.branerix.erpenterprise.ir.connector.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.List;

import org.apache.log4j.Logger;

public final class Utils
{
   // ==========================================================================
   // Construct
   // ==========================================================================
   private Utils()
   {
   }

   // ==========================================================================
   // Attributes
   // ==========================================================================
   private static Logger logger = Logger.getLogger(Utils.class);

   // ==========================================================================
   // Public Methods
   // ==========================================================================
   /**
    * Executes the given command 
    * @param aCommand - The command line to execute
    * @param aEnvironment - The environment variables, or null
    * @param aDir - The working directory, or null
    * @param aPwait - If the process needs to wait till execution is over
    * @param aTime - The time to wait before reading the exit value when not waiting
    * @param aOutput - Receives the standard output at index 0 and the error output at index 1
    * @return int - The exit value of the command, or -100000 if it could not be executed.
    */
   public static int executeCmd (String aCommand, String[] aEnvironment,
         File aDir, boolean aPwait, long aTime, List<String> aOutput)
   {
      int retError = -100000;
      int exitVal = 0;
      // An empty command runs nothing and returns 0. A null command makes exec throw, which is
      // logged and returns -100000.
      if (!"".equals(aCommand))
      {
         try
         {
            exitVal = theExecuteCmd(aCommand, aEnvironment, aDir,
                  aPwait, aTime, aOutput);
         }
         catch (Exception e)
         {
            String msg = "Error executing command: ";
            String params = "";
            if (aEnvironment != null)
            {
               for (int i = 0; i < aEnvironment.length; i++)
               {
                  params += aEnvironment[i] + "; ";
               }
               // Environment entries are joined with "; ", so {"A=1","B=2"} becomes "A=1; B=2; ".
               msg += aCommand + " Environment variables: " + params;
            }
            else
            {
               msg += aCommand;
            }
            logger.fatal(msg);
            exitVal = retError;
         }
      }
      return exitVal;
   }

   private static int theExecuteCmd(String aCommand, String[] aEnvironment,
         File aDir,  boolean aPwait, long aTime, List<String> aOutput) throws Exception
   {
      StringWriter errWriter = new StringWriter();
      StringWriter outWriter = new StringWriter();
      final String error = "ERROR";
      final String output = "OUTPUT";
      final String newLine = "\r\n";
      
      Runtime r = Runtime.getRuntime();
      Process p;

      if (aDir == null)
      {
          if (aEnvironment == null)
          {
              // This overload splits the command on whitespace, so quoted arguments containing
              // spaces are not kept together.
              p = r.exec(aCommand);
          }
          else
          {
              p = r.exec(aCommand, aEnvironment);
          }
      }
      else
      {
          // With a working directory, a null environment makes the child inherit this process's
          // environment.
          p = r.exec(aCommand, aEnvironment, aDir);
      }
      
      InputStream errStream = p.getErrorStream();
      InputStream outStream = p.getInputStream();

      // Standard output and error are drained on separate threads so that the child never blocks
      // on a full pipe while this thread waits for it.
      class StreamGobbler extends Thread
      {
         private final InputStream is;
         private final String type;

         StreamGobbler(InputStream is, String type)
         {
             this.is = is;
             this.type = type;
             // The thread starts in the constructor, so creating the object below is enough to
             // begin reading.
             start();
         }

         @Override
         public void run()
         {
            BufferedReader br = null;
            try {
               InputStreamReader isr = new InputStreamReader(is);
               br = new BufferedReader(isr);
               String line = null;
               while ((line = br.readLine()) != null)
               {
                  if (error.equals(type))
                  {
                     // Each line is rewritten with a CRLF ending, whatever the original line
                     // ending was.
                     errWriter.write(line + newLine);
                  }
                  else if (type.equals(output))
                  {
                     outWriter.write(line + newLine);
                  }
               }
            }
            catch (IOException ioe) 
            {
               logger.error(ioe.getMessage());
               // Read and close failures from either stream are appended to the error output, with
               // no line break.
               errWriter.write(ioe.getMessage());
            }
            finally
            {
               try {
                  if (br != null)
                  {
                     br.close();
                  }
               }
               catch (IOException ioe)
               {
                  logger.error(ioe.getMessage());
                  errWriter.write(ioe.getMessage());
               }
            }
         }
      }

      // thread for error output
      StreamGobbler errGobbler = new StreamGobbler(errStream, error);
      // thread for output
      StreamGobbler outGobbler = new StreamGobbler(outStream, output);
      // When waiting, both outputs are read to their end before they are handed back
      if (aPwait)
      {
         errGobbler.join();
         outGobbler.join();
      }

      return getExitVal(p, aPwait, aTime, aOutput, outWriter, errWriter);
   }

   /**
    * Get exit value of the process
    * It waits for the process to finish if the parameter aPwait is true,
    * otherwise it waits for the given amount of time
    * @param aProcess The process
    * @param aPwait If the process needs to wait till execution is over
    * @param aTime The time to wait for the excecution of the command
    * @param aOutput Receives the standard output and the error output
    * @param outWriter The collected standard output
    * @param errWriter The collected error output
    * @return The exit value of the process
    * @throws Exception If waiting fails or the process has not terminated
    */
   private static int getExitVal(Process aProcess, boolean aPwait, long aTime,
         List<String> aOutput, StringWriter outWriter, StringWriter errWriter ) throws Exception{

      int exitVal = 0;
      String exitCode = "";
      if (aPwait){ 
          // waits for the system call to finish
          exitVal = aProcess.waitFor();
          // The string form is only used for logging.
          exitCode = new Integer(exitVal).toString();
          String msg = "Result: " + exitCode;
          if (logger.isInfoEnabled())
          {
              logger.info(msg);
          }
      }
      else{
          // It wait the corresponding time for the task 
          // to be finished or return in other case
          if (aTime > 0){
              // A time of zero or less reads the exit value at once.
              Thread.sleep(aTime);
          }
          // If the process is still running after the wait, exitValue throws, and executeCmd then
          // returns -100000 instead of an exit code.
          exitVal = aProcess.exitValue();
          exitCode = new Integer(exitVal).toString();
      }

      // clear from previous data
      aOutput.clear();
      // now update the ouput data
      aOutput.add(0, outWriter.toString());
      // Index 0 holds the standard output and index 1 the error output, because the list was just
      // cleared.
      aOutput.add(1, errWriter.toString());
      
      if(logger.isInfoEnabled()){
         logger.info("StdOut output: " + aOutput.get(0));
         logger.info("StdErr output: " + aOutput.get(1));
         logger.info("Exit code: " + exitCode);
      }
      
      return exitVal;
  }
}
