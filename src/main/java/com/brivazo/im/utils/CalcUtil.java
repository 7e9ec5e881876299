/*
 * Records wall-clock checkpoints in shared static fields and appends them as text lines to a fixed
 * file. A run starts with startCalc, which clears both buffers and stamps the start time; each
 * endCalc then adds a named checkpoint; endCalcWrite appends the total elapsed time and writes the
 * name line followed by the timing line.
 */
package com.brivazo.im.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class CalcUtil {
    private static final String sDestFile = "/sdcard/lykcalc.txt";

    public static long netStartTime=0;
    public static long preExecuteTime=0;
    public static long curExecuteTime=0;
    public static long endExecuteTime=0;

    public static StringBuffer buff=new StringBuffer();
    public static StringBuffer buffName=new StringBuffer();
    public  static int count=0;

    public static long sendTime=0;

    public static long getAckTIme=0;

    public static void startCalc(String startName){
        buffName.delete(0, buffName.length());
        buff.delete(0, buff.length());
        netStartTime=System.currentTimeMillis();
        count=0;
        preExecuteTime=0;
    }
    /**
     * The total uses endExecuteTime from the latest endCalc, so with no endCalc since startCalc it
     * still holds the previous run's value or 0.
     */
    public static void endCalcWrite(){
        try {
            File file = new File(sDestFile);
            if (!file.exists()) {
                file.createNewFile();
            }

            buff.append(","+(endExecuteTime-netStartTime));
            fileWriter(sDestFile,buffName);
            fileWriter(sDestFile,buff);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public static void endCalc(String endName){
        endExecuteTime=System.currentTimeMillis();
        // Elapsed time is counted from startCalc, and the gap from the previous checkpoint
        // follows: start 1000, this call 1250 and previous checkpoint 100 give 250 and 150.
        curExecuteTime=endExecuteTime-netStartTime;
    String sContent="name:"+endName+",titme:"+DateUtil.getDateStyle(endExecuteTime)+"("+curExecuteTime+") "+", 相差time:"+(curExecuteTime-preExecuteTime);

        buffName.append(","+endName);
        String sTime=","+endExecuteTime;
        buff.append(sContent);

        preExecuteTime=curExecuteTime;
        count++;
    }

    /**
     * Opens the file in append mode, so each call adds one line. IOExceptions are printed rather
     * than thrown, and the finally block closes the writer.
     */
    public static void fileWriter(String fileName,StringBuffer buff){
        FileWriter FWriter=null;
        try {
            FWriter = new FileWriter(fileName,true);
            FWriter.write(buff.toString());
            FWriter.write("\n");

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(FWriter!=null){
                    FWriter.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
