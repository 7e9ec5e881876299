/*
 * Maps a service ID and command ID pair to a newly built Packet, taking any constructor arguments
 * from the untyped param array. make switches on the service ID and hands off to one helper per
 * service, each of which switches on the command ID. Helpers receive the current packet, always
 * null when called from make, and return it unchanged when the command is unknown or param is
 * missing, too short or fails a check, so callers get null in those cases. Casts of param elements
 * are unchecked, and anything they or the constructors throw is caught in make, which then returns
 * null.
 */
package com.brivazo.im.packet;

import android.text.TextUtils;

import com.brivazo.im.data.DataModel;
import com.brivazo.im.entity.BaseMessage;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.biz.CINFOPacket;
import com.brivazo.im.packet.biz.CINFOPushPacket;
import com.brivazo.im.packet.biz.ContactsPacket;
import com.brivazo.im.packet.biz.CustomServicePacket;
import com.brivazo.im.packet.biz.DeletePacket;
import com.brivazo.im.packet.biz.ForbiddenListPacket;
import com.brivazo.im.packet.biz.HeartBeatPacket;
import com.brivazo.im.packet.biz.KickOffPacket;
import com.brivazo.im.packet.biz.MonitorDoActionPacket;
import com.brivazo.im.packet.biz.MonitorUploadDataPacket;
import com.brivazo.im.packet.biz.P2PReceivePacket;
import com.brivazo.im.packet.biz.ReadMsgACK;
import com.brivazo.im.packet.biz.RecvMessagePacket;
import com.brivazo.im.packet.biz.RecvMsgACK;
import com.brivazo.im.packet.biz.RequestShopUserPacket;
import com.brivazo.im.packet.biz.RequestUserShopPacket;
import com.brivazo.im.packet.biz.RequestUsersInfoPacket;
import com.brivazo.im.packet.biz.RequestUsersIntroducePacket;
import com.brivazo.im.packet.biz.SendMessagePacket;
import com.brivazo.im.packet.biz.UnReadMsgCountPacket;
import com.brivazo.im.packet.biz.UnReadMsgInfoPacket;
import com.brivazo.im.packet.biz.UserHistoryPacket;
import com.brivazo.im.utils.CalcUtil;

import java.util.ArrayList;
import java.util.List;

public class PacketDistinguisher {

    /**
     * bSendPacket matters only for service 4 command 1, where it chooses between the send and
     * receive packet, and for service 7 command 1, where it is passed to the heartbeat packet.
     * Example: make(4, 1, {msg}, true) gives a SendMessagePacket, while make(4, 1, null, false)
     * gives a RecvMessagePacket. Unknown service IDs return null.
     */
    public static Packet make(int serviceID, int commandID, Object[] param, boolean bSendPacket) {
        Packet packet = null;
        try {
            switch (serviceID) {
                case 2:
                    packet = dealWithLoginSID(commandID, param, packet);
                    break;
                case 3:
                    packet = dealWithUserSID(commandID, param, packet);
                    break;
                case 4:
                    packet = dealWithMessageSID(commandID, param, bSendPacket, packet);
                    break;
                case 7:
                    packet = dealWithGeneralSID(commandID, bSendPacket, packet);
                    break;
                case 6:
                    packet = dealWithCInfoSID(commandID, bSendPacket, packet);
                    break;
                case 9:
                    packet = dealWithMonitorSID(commandID, param, bSendPacket, packet);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Catching here turns a ClassCastException from a wrongly typed param, or a
            // NullPointerException from unboxing a null Integer, into a null result.
            e.printStackTrace();
            return null;
        }
        return packet;
    }

    /**
     * Only command 7 is handled, and param is not read.
     */
    private static Packet dealWithLoginSID(int commandID, Object[] param, Packet packet)
            throws Exception {
        switch (commandID) {
            case 7:
                packet = new KickOffPacket();
                break;

            default:
                break;
        }
        return packet;
    }

    private static Packet dealWithUserSID(int commandID, Object[] param, Packet packet)
            throws Exception {
        switch (commandID) {
            case 25: {
                packet = new ContactsPacket();
            }
                break;

            // Needs a non-empty shop id String at param[0] and an Integer service type at
            // param[1].
            case 7:
                if (param != null && param.length >= 2) {
                    String _shop_id = (String) param[0];
                    int _service_type = (Integer) param[1];
                    if (!TextUtils.isEmpty(_shop_id)) {
                        packet = new CustomServicePacket(_shop_id, _service_type);
                    }
                }
                break;
            case 17: {
                if (param != null && param.length >= 1) {
                    // Unchecked cast: the element type of the list is not verified here, so a
                    // wrong element type surfaces later, wherever the elements are read.
                    ArrayList<String> userIdList = (ArrayList<String>) param[0];
                    // A null or empty list produces no packet, and commands 31, 33 and 35 apply
                    // the same rule.
                    if (userIdList != null && userIdList.size() > 0) {
                        packet = new RequestUsersInfoPacket(userIdList);
                    }
                }
            }
                break;

            case 20:
                packet = new DeletePacket();
                break;
            // param[0] must be a non-null Integer; a null one throws on unboxing and make returns
            // null.
            case 27: {
                if (param != null && param.length >= 1) {
                    int type = (Integer) param[0];
                    packet = new ForbiddenListPacket(type);
                }
            }
                break;
            case 31: {
                if (param != null && param.length >= 1) {
                    ArrayList<String> _userIdList = (ArrayList<String>) param[0];
                    if (_userIdList != null && _userIdList.size() > 0) {
                        packet = new RequestUserShopPacket(_userIdList);
                    }
                }
            }
                break;
            case 33: {
                if (param != null && param.length >= 1) {
                    ArrayList<String> _shopIdList = (ArrayList<String>) param[0];
                    if (_shopIdList != null && _shopIdList.size() > 0) {
                        packet = new RequestShopUserPacket(_shopIdList);
                    }
                }
            }
                break;
            case 35: {
                if (param != null && param.length >= 1) {
                    ArrayList<String> _userIdList = (ArrayList<String>) param[0];
                    if (_userIdList != null && _userIdList.size() > 0) {
                        packet = new RequestUsersIntroducePacket(_userIdList);
                    }
                }
            }
                break;

            default:
                break;
        }

        return packet;
    }

    private static Packet dealWithMessageSID(int commandID, Object[] param, boolean bSendPacket,
            Packet packet) throws Exception {
        switch (commandID) {
            case 2: {
              // The CalcUtil calls run before the param check, so they happen for every command 2
              // request, even when no packet is built.
              CalcUtil.endCalc("\u6536\u5230\u670d\u52a1\u7aef\u6d88\u606fACK");
              CalcUtil.endCalcWrite();
              if (param != null && param.length >= 2) {
                    int _seq_no = (Integer) param[0];
                    String _from_id = (String) param[1];
                    // Only from_id is checked; seq_no is unboxed from param[0], which must not be
                    // null.
                    if ( _from_id != null) {
                        packet = new RecvMsgACK(_seq_no, _from_id);
                    }
               }
               }
                break;
            case 3: {
               if (param != null && param.length >= 1) {
                    String _from_id = (String) param[0];
                    if (_from_id != null) {
                        packet = new ReadMsgACK(_from_id);
                    } 
                }
            }
                break;
            // Needs no parameters, and param is ignored.
            case 6: {
               packet = new UnReadMsgCountPacket(); 
            }
                break;
            case 8: {
               if (param != null && param.length >= 1) {
                    String _from_id = (String) param[0];
                    if (_from_id != null) {
                        packet = new UnReadMsgInfoPacket(_from_id);
                    } 
                } 
            }
                break;

            case 15: {
                packet = new P2PReceivePacket();
            }
                break;

            // The send form needs a BaseMessage at param[0], while the receive form ignores param.
            // The 4 and 1 passed to both constructors match this service ID and command ID.
            case 1: {
                if (bSendPacket) {
                    if (param != null && param.length >= 1) {
                        BaseMessage info = (BaseMessage) param[0];
                        if (info != null) {
                            packet = new SendMessagePacket(info, 4, 1, 2);
                        }
                    }
                } else {
                    packet = new RecvMessagePacket(4, 1);
                }
            }
                break;
           
            // Params are read in the order target id, message id, size, direction, but the
            // constructor takes direction first, so keep the two orders apart when changing
            // either. A null or empty target id, or a size of zero or less, gives no packet.
            case 18: {
                if (param != null && param.length >= 4) {
                    String targetId = (String) param[0];
                    int msgId = (Integer) param[1];
                    int size = (Integer) param[2];
                    int direction = (Integer) param[3];
                    if (!TextUtils.isEmpty(targetId) && size > 0) {
                        packet = new UserHistoryPacket(direction, targetId, msgId, size);
                    }
                
                }
            }
                break;

            default:
                break;
        }
        return packet;
    }

    private static Packet dealWithGeneralSID(int commandID, boolean bSendPacket, Packet packet)
            throws Exception {
        switch (commandID) {

            case 1: {
                packet = new HeartBeatPacket(bSendPacket);
            }
                break;

            default:
                break;
        }
        return packet;
    }

    /**
     * bSendPacket is accepted but not read.
     */
    private static Packet dealWithCInfoSID(int commandID, boolean bSendPacket, Packet packet)
            throws Exception {
        switch (commandID) {

            // Commands 1 and 2 build the same packet type.
            case 1: {
                packet = new CINFOPacket();
            }
                break;
            case 2: {
                packet = new CINFOPacket();
            }
                break;

          //收到推送消息
            case 3: {
                // The logged-in user is read from DataModel when the packet is built; any
                // exception from that chain is caught in make and yields null.
                packet = new CINFOPushPacket(DataModel.getInstance().getLoginUser().getUserId());
            }
                break;

            default:
                break;
        }
        return packet;
    }

    /**
     * bSendPacket is not read here.
     */
    private static Packet dealWithMonitorSID(int commandID, Object[] param, boolean bSendPacket,
            Packet packet) throws Exception {
        switch (commandID) {

            case 6: {
                packet = new MonitorDoActionPacket();
            }
                break;

            case 3: {
                if (param != null && param.length >= 1) {
                    // An empty list is accepted; only null is refused.
                    List<Object> pingDataList = (List<Object>) param[0];
                    if (pingDataList != null) {
                        packet = new MonitorUploadDataPacket(pingDataList);
                    }
                }

            }
                break;

            default:
                break;
        }
        return packet;

    }

}
