/*
 * Saves one object to an app-private file with Java serialization and reads it back.
 * witeObjectToFile overwrites the named file, syncs it to storage and closes the stream.
 * readObjectFromFile deserializes it and returns null when no file exists or a read fails. Errors
 * are printed, not thrown, so callers get no signal beyond a null result.
 */
package uk.co.welnovel.nre.data;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LocalPersistence
{
    public LocalPersistence()
    {
        
    }
    
    public static void witeObjectToFile(Context ctx, Object obj, String filePrefix)
    {
        ObjectOutputStream objectOut = null;
        
        try
        {
            FileOutputStream fileOut = ctx.openFileOutput(filePrefix, Context.MODE_PRIVATE);
            
            objectOut = new ObjectOutputStream(fileOut);
            
            objectOut.writeObject(obj);
            
            // Syncs the file descriptor so the written bytes reach storage before the stream is
            // closed.
            fileOut.getFD().sync();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (objectOut != null)
            {
                try
                {
                    objectOut.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }
    
    
    public static Object readObjectFromFile(Context ctx, String filePrefix)
    {
        Object obj = null;
        
        ObjectInputStream inputStream = null;
        
        try
        {
            // Both methods resolve the name in the same app files directory.
            FileInputStream fin = ctx.getApplicationContext().openFileInput(filePrefix);
            
            try
            {
                inputStream = new ObjectInputStream(fin);
            }
            catch (IOException e)
            {
                // The wrapper stream was never created, so the finally block cannot close fin; it
                // is closed here before rethrowing.
                fin.close();
                throw e;
            }
            
            obj = inputStream.readObject();
        }
        catch (FileNotFoundException e)
        {
            //Nothing saved yet
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    
                }
            }
        }
        
        return obj;
    }
}
