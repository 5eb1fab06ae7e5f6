/*
 * Measures latency to a host by running the system ping command on a new thread per call and
 * reporting the integer part of the average round-trip time to VideoPlayer.completePing. The
 * output is logged, and nothing is reported on an IOException or when the output does not match.
 */
package com.quavatro.meelivevideo.utilitys;

import com.quavatro.meelivevideo.Log;
import com.quavatro.meelivevideo.VideoPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingLite {
    public static void ping(final String ip){
        new Thread(new Runnable(){
            public void run(){
                // -c 4 limits the run to four echo requests, so the process ends on its own.
                String command = "ping -c 4 -t 128 " + ip;
                try {
                    Process process = Runtime.getRuntime().exec(command);
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String str = "";
                    final long time=System.currentTimeMillis();
                    while(true){
                      String line=bufferedReader.readLine();
                      if(null==line){
                          break;
                      }
                        str+=line;
                        // The six-second limit is checked only after a line arrives, so a blocked
                        // readLine can still wait longer.
                        if((System.currentTimeMillis()-time)>6000){
                            break;
                        }
                    }
                    bufferedReader.close();
                    process.destroy();
                    Log.i("PingLite", str);
             
                    if(str.contains("min/avg/max")) {
                        // For output containing "min/avg/max/mdev = 10.123/25.456/40.789/5.000
                        // ms", the group captures "25", the whole-number part of the average.
                        Pattern pattern = Pattern.compile("(?<=min/avg/max)(?:\\D+)(?:[\\d.]+)/([\\d]+)\\.(?:\\d*)/(?:[\\d.]+)/", Pattern.CASE_INSENSITIVE);

                        Matcher matcher = pattern.matcher(str);

                        if(matcher.find() && matcher.groupCount() == 1 ){
                        	VideoPlayer.completePing(ip, matcher.group(1));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
       }).start();
    }
}
