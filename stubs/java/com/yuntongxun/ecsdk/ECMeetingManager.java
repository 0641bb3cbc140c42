// Stand-in for the Yuntongxun SDK class ECMeetingManager: multi-party voice meetings, kept in memory.
// A created meeting gets a number; joining, leaving, removal and deletion change its member list
// and are announced as ECVoiceMeetingMsg events to the OnMeetingListener set here. The user logged
// in on this device (ECDevice.login) is in at most one meeting at a time. Every answer is posted to
// the main looper; errorCode 200 is success, 401 not logged in, 403 wrong password, 404 no such
// meeting or member.
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.meeting.ECMeeting;
import com.yuntongxun.ecsdk.meeting.ECVoiceMeetingMember;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneMeetingMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingExitMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingJoinMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingRemoveMemberMsg;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ECMeetingManager {

    public enum ECMeetingType { MEETING_MULTI_VOICE }

    public interface OnMeetingListener {
        void onReceiveVoiceMeetingMsg(ECVoiceMeetingMsg msg);

        void onReceiveVideoMeetingMsg(ECVideoMeetingMsg msg);

        void onReceiveInterPhoneMeetingMsg(ECInterPhoneMeetingMsg msg);
    }

    public interface OnCreateOrJoinMeetingListener {
        void onCreateOrJoinMeeting(ECError error, String meetingNo);
    }

    public interface OnQueryMeetingMembersListener {
        void onQueryMeetingMembers(ECError error, List<ECVoiceMeetingMember> members);
    }

    public interface OnListAllMeetingsListener {
        void onListAllMeetings(ECError error, List<ECMeeting> meetings);
    }

    public interface OnDeleteMeetingListener {
        void onMeetingDismiss(ECError error, String meetingNo);
    }

    public interface OnRemoveMemberFromMeetingListener {
        void onRemoveMemberFromMeeting(ECError error, String member);
    }

    public interface OnInviteMembersJoinToMeetingListener {
        void onInviteMembersJoinToMeeting(ECError error, String meetingNo);
    }

    public static class ECCreateMeetingParams {

        public enum ToneMode { NONE, ONLY_BACKGROUND }

        private String meetingName;
        private String meetingPwd;
        private boolean autoClose;
        private boolean autoJoin;
        private boolean autoDelete;
        private ToneMode voiceMod = ToneMode.NONE;

        public static class Builder {

            private final ECCreateMeetingParams params = new ECCreateMeetingParams();

            public Builder setMeetingName(String name) {
                params.meetingName = name;
                return this;
            }

            public Builder setMeetingPwd(String pwd) {
                params.meetingPwd = pwd;
                return this;
            }

            /** With auto-close or auto-delete the meeting is deleted when its last member leaves. */
            public Builder setIsAutoClose(boolean autoClose) {
                params.autoClose = autoClose;
                return this;
            }

            /** With auto-join the creator joins the meeting at once. */
            public Builder setIsAutoJoin(boolean autoJoin) {
                params.autoJoin = autoJoin;
                return this;
            }

            /**
             * The tone mode is only stored: nothing in this stub reads it, so no background tone
             * ever plays, unlike in the SDK.
             */
            public Builder setVoiceMod(ToneMode mode) {
                params.voiceMod = mode;
                return this;
            }

            public Builder setIsAutoDelete(boolean autoDelete) {
                params.autoDelete = autoDelete;
                return this;
            }

            public ECCreateMeetingParams create() {
                return params;
            }
        }
    }

    static final int ERROR_WRONG_PASSWORD = 403;
    static final int ERROR_NOT_FOUND = 404;

    private static class Meeting {
        final String meetingNo;
        final ECCreateMeetingParams params;
        final List<ECVoiceMeetingMember> members = new ArrayList<ECVoiceMeetingMember>();

        Meeting(String meetingNo, ECCreateMeetingParams params) {
            this.meetingNo = meetingNo;
            this.params = params;
        }

        ECVoiceMeetingMember find(String number) {
            for (ECVoiceMeetingMember m : members) {
                if (m.getNumber().equals(number)) {
                    return m;
                }
            }
            return null;
        }
    }

    private final Map<String, Meeting> meetings = new LinkedHashMap<String, Meeting>();
    /**
     * Meeting numbers come from this local counter, starting at 80000001 and rising by one per
     * created meeting, whereas in the SDK the server assigns them.
     */
    private long nextMeetingNo = 80000001L;
    /** The meeting this device's user is in, or null. */
    private String currentMeetingNo;
    private OnMeetingListener meetingListener;

    ECMeetingManager() {
    }

    public synchronized void setOnMeetingListener(OnMeetingListener listener) {
        meetingListener = listener;
    }

    public synchronized void createMultiMeetingByType(ECCreateMeetingParams params, ECMeetingType type,
            OnCreateOrJoinMeetingListener listener) {
        String user = ECDevice.getUserId();
        if (user == null) {
            answer(listener, new ECError(ECDevice.ERROR_NOT_LOGGED_IN, "not logged in"), null);
            return;
        }
        Meeting meeting = new Meeting(String.valueOf(nextMeetingNo++), params);
        meetings.put(meeting.meetingNo, meeting);
        if (params.autoJoin) {
            enter(meeting, user);
        }
        answer(listener, ok(), meeting.meetingNo);
    }

    /** Joins the user of this device, leaving the meeting they were in before. */
    public synchronized void joinMeetingByType(ECMeetingType type, String meetingNo, String password,
            OnCreateOrJoinMeetingListener listener) {
        String user = ECDevice.getUserId();
        Meeting meeting = meetings.get(meetingNo);
        if (user == null) {
            answer(listener, new ECError(ECDevice.ERROR_NOT_LOGGED_IN, "not logged in"), meetingNo);
        } else if (meeting == null) {
            answer(listener, new ECError(ERROR_NOT_FOUND, "no meeting " + meetingNo), meetingNo);
        } else if (meeting.params.meetingPwd != null && !meeting.params.meetingPwd.isEmpty()
                && !meeting.params.meetingPwd.equals(password)) {
            answer(listener, new ECError(ERROR_WRONG_PASSWORD, "wrong password"), meetingNo);
        } else {
            if (!meetingNo.equals(currentMeetingNo)) {
                exitMeeting(type);
                enter(meeting, user);
            }
            answer(listener, ok(), meetingNo);
        }
    }

    /** The user of this device leaves their meeting, if they are in one. */
    public synchronized void exitMeeting(ECMeetingType type) {
        Meeting meeting = currentMeetingNo == null ? null : meetings.get(currentMeetingNo);
        currentMeetingNo = null;
        String user = ECDevice.getUserId();
        if (meeting == null || user == null) {
            return;
        }
        ECVoiceMeetingMember member = meeting.find(user);
        if (member != null) {
            meeting.members.remove(member);
            notify(new ECVoiceMeetingExitMsg(meeting.meetingNo, new String[] {user}));
            closeIfEmpty(meeting);
        }
    }

    public synchronized void queryMeetingMembersByType(ECMeetingType type, String meetingNo,
            final OnQueryMeetingMembersListener listener) {
        Meeting meeting = meetings.get(meetingNo);
        final ECError error = meeting == null ? new ECError(ERROR_NOT_FOUND, "no meeting " + meetingNo) : ok();
        final List<ECVoiceMeetingMember> copy = new ArrayList<ECVoiceMeetingMember>();
        if (meeting != null) {
            for (ECVoiceMeetingMember m : meeting.members) {
                ECVoiceMeetingMember c = new ECVoiceMeetingMember();
                c.setNumber(m.getNumber());
                c.setIsMobile(m.isMobile());
                copy.add(c);
            }
        }
        ECDevice.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryMeetingMembers(error, meeting == null ? null : copy);
            }
        });
    }

    public synchronized void listAllMultiMeetingsByType(ECMeetingType type, final OnListAllMeetingsListener listener) {
        final List<ECMeeting> list = new ArrayList<ECMeeting>();
        for (Meeting m : meetings.values()) {
            list.add(new ECMeeting(m.meetingNo, m.members.size()));
        }
        ECDevice.post(new Runnable() {
            @Override
            public void run() {
                listener.onListAllMeetings(ok(), list);
            }
        });
    }

    public synchronized void deleteMultiMeetingByType(ECMeetingType type, final String meetingNo,
            final OnDeleteMeetingListener listener) {
        Meeting meeting = meetings.remove(meetingNo);
        final ECError error = meeting == null ? new ECError(ERROR_NOT_FOUND, "no meeting " + meetingNo) : ok();
        if (meeting != null) {
            if (meetingNo.equals(currentMeetingNo)) {
                currentMeetingNo = null;
            }
            notify(new ECVoiceMeetingMsg(ECVoiceMeetingMsg.ECVoiceMeetingMsgType.DELETE, meetingNo));
        }
        ECDevice.post(new Runnable() {
            @Override
            public void run() {
                listener.onMeetingDismiss(error, meetingNo);
            }
        });
    }

    public synchronized void removeMemberFromMultiMeetingByType(ECMeetingType type, String meetingNo,
            final String member, boolean isMobile, final OnRemoveMemberFromMeetingListener listener) {
        Meeting meeting = meetings.get(meetingNo);
        ECVoiceMeetingMember found = meeting == null ? null : meeting.find(member);
        final ECError error = found == null ? new ECError(ERROR_NOT_FOUND, "no member " + member) : ok();
        if (found != null) {
            meeting.members.remove(found);
            if (meetingNo.equals(currentMeetingNo) && member.equals(ECDevice.getUserId())) {
                currentMeetingNo = null;
            }
            notify(new ECVoiceMeetingRemoveMemberMsg(meetingNo, member, found.isMobile()));
            closeIfEmpty(meeting);
        }
        ECDevice.post(new Runnable() {
            @Override
            public void run() {
                listener.onRemoveMemberFromMeeting(error, member);
            }
        });
    }

    /** Succeeds for an existing meeting. Nobody else runs here, so no invitee ever joins. */
    public synchronized void inviteMembersJoinToVoiceMeeting(final String meetingNo, String[] members, boolean byPhone,
            final OnInviteMembersJoinToMeetingListener listener) {
        final ECError error = meetings.containsKey(meetingNo) ? ok() : new ECError(ERROR_NOT_FOUND, "no meeting " + meetingNo);
        ECDevice.post(new Runnable() {
            @Override
            public void run() {
                listener.onInviteMembersJoinToMeeting(error, meetingNo);
            }
        });
    }

    private void enter(Meeting meeting, String user) {
        ECVoiceMeetingMember member = new ECVoiceMeetingMember();
        member.setNumber(user);
        member.setIsMobile(false);
        meeting.members.add(member);
        currentMeetingNo = meeting.meetingNo;
        notify(new ECVoiceMeetingJoinMsg(meeting.meetingNo, new String[] {user}, false));
    }

    private void closeIfEmpty(Meeting meeting) {
        if (meeting.members.isEmpty() && (meeting.params.autoClose || meeting.params.autoDelete)) {
            meetings.remove(meeting.meetingNo);
            notify(new ECVoiceMeetingMsg(ECVoiceMeetingMsg.ECVoiceMeetingMsgType.DELETE, meeting.meetingNo));
        }
    }

    private void notify(final ECVoiceMeetingMsg msg) {
        ECDevice.post(new Runnable() {
            @Override
            public void run() {
                OnMeetingListener l;
                synchronized (ECMeetingManager.this) {
                    l = meetingListener;
                }
                if (l != null) {
                    l.onReceiveVoiceMeetingMsg(msg);
                }
            }
        });
    }

    private static void answer(final OnCreateOrJoinMeetingListener listener, final ECError error, final String meetingNo) {
        ECDevice.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCreateOrJoinMeeting(error, meetingNo);
                }
            }
        });
    }

    private static ECError ok() {
        return new ECError(ECDevice.SUCCESS, "");
    }
}
