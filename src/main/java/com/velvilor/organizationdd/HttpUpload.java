package com.velvilor.organizationdd;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

//A class we can run on background thread that performs the image upload. 
//@param accepts the context we are in and a File that is a copy of
//the image we want to upload

public class HttpUpload extends AsyncTask<Void, Integer, Boolean> {

	private DefaultHttpClient client;
	private Context context;
	private File file;
	
	public HttpUpload(Context mcontext, File mfile){
		context = mcontext;
		file= mfile;
	}
	
	@Override
	protected void onPreExecute(){
		HttpParams params = new BasicHttpParams();
		params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		client = new DefaultHttpClient(params);

	}
	@Override
	protected Boolean doInBackground(Void... arg0) {
		boolean uploaded = false;
		try{
			HttpPost post = new HttpPost(NetworkingStuff.SERVER + "/userapi/uploadImage");
			MultipartEntity entity = new MultipartEntity();
			ContentBody cbFile = new FileBody(file, "image/jpeg");
			entity.addPart("key", cbFile);
			post.setEntity(entity);
			
			SharedPreferences settings = context.getSharedPreferences("session", 0);
			String sessionId = settings.getString("id", null);
			
			//Session token header
			post.setHeader("x-access-token", sessionId);
			
			HttpResponse response = client.execute(post);
			
			//checks server status
			int status = response.getStatusLine().getStatusCode();
			if(status == 200){
				HttpEntity e = response.getEntity();
				
				//this is the content of the response we get back from the server
				String data = EntityUtils.toString(e);
				uploaded = data.contains("File Uploaded");
			}
		}catch(ClientProtocolException e){
			e.printStackTrace();
		}catch(IOException x){
			x.printStackTrace();
		}
		client.getConnectionManager().shutdown();
		return uploaded;
	}
	@Override
    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected void onPostExecute(Boolean uploaded) {
        if(!uploaded){
            Toast.makeText(context, "Error: your picture was not uploaded. Please try again", Toast.LENGTH_LONG).show();
        }
    }
	
}
