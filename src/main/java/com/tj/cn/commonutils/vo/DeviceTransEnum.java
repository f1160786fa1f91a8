/*
 * Enumerates communication channels, from closed through serial, network, Bluetooth and file to
 * SDK, each with a type number that is also its array position. A static map built at class load
 * turns a type back into a constant, and fromInt uses SerialPort when the type is unknown. toArray
 * gives the built-in labels by type. toArray(Context) uses localized resource strings for four
 * channels and keeps the built-in label for the rest.
 */
package com.tj.cn.commonutils.vo;

import android.content.Context;

import com.tj.cn.commonutils.R;

import java.util.HashMap;

public enum DeviceTransEnum {

    CLOSE(0, "关闭"),
    SerialPort(1, "串口"),
    TCP(2, "TCP"),
    TCPSERVER(3, "TCPSERVER"),
    UDP(4, "UDP"),
    MQTT(5, "MQTT"),
    BlueTooth(6, "蓝牙"),
    File(7, "文件"),
    HTTP(8, "HTTP"),
    CAN(9, "CAN"),
    SDK(10,"SDK");

    private int type;
    private String msg;
    private static HashMap<Integer, DeviceTransEnum> maps = new HashMap<>();

    static {

        for (DeviceTransEnum c : DeviceTransEnum.values()) {
            maps.put(c.type,c);
        }

    }

      private DeviceTransEnum(int type,String msg){
         this.type = type;
         this.msg = msg;
      }

      public static DeviceTransEnum fromInt(int type){
          DeviceTransEnum c =  maps.get(type);
          if(c == null){
            // An unknown type, such as 42, falls back to SerialPort and not to CLOSE.
            return SerialPort;
          }else{
              return c;
          }
      }

      public static String[] toArray(){
          int length = DeviceTransEnum.values().length;
          String[] value = new String[length];
          for (int i=0;i<length;i++){
              // Types 0 through 10 have no gaps, which is what lets each i find a constant.
              value[i]=maps.get(i).msg;
          }
          return value;
      }

    public int getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public static String[] toArray(Context context){
        String[] value=new String[values().length];

        for(DeviceTransEnum c:values()){
            switch (c){
                case CLOSE:
                    value[c.type]= context.getString(R.string.communication_close);
                    break;
                case SerialPort:
                    value[c.type]=context.getString(R.string.communication_serial);
                    break;
                case BlueTooth:
                    value[c.type]=context.getString(R.string.communication_bluetooth);
                    break;
                case File:
                    value[c.type]=context.getString(R.string.communication_file);
                    break;
                // TCP, TCPSERVER, UDP, MQTT, HTTP, CAN and SDK keep their fixed labels, so
                // value[2] is "TCP" in every locale.
                default:
                    value[c.type]=c.msg;
                    break;
            }
        }
        return value;
    }
}
