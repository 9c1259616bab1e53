/*
 * Turns numeric error codes into short Toast messages drawn from the string resources of the
 * activity given at construction. showError maps each code from 1 to 20 to a resource string and
 * passes it to showText. Any other code, including 0 and negative values, shows nothing.
 */
package com.ixderex.util;

import android.app.Activity;
import android.widget.Toast;

import com.ixderex.vivancut1.R;

public class ServerReturnErrorUtil {


    /**
     * This activity supplies both the resources for the message text and the context for the
     * Toast, so it must still be alive whenever an error is shown.
     */
    private Activity mActivity;

    public ServerReturnErrorUtil(Activity mActivity) {
        this.mActivity = mActivity;
    }

    //弹出错误码
    public void showError(int errorCode){
        // Several codes share one message: 1 and 3 both use error_parm_incorrect, and 5 and 19
        // both use error_call_fails. The user cannot tell those codes apart from the text, so log
        // the code itself if it matters.
        switch (errorCode){
            case 1: {   //函数参数错误
                showText(mActivity.getResources().getString(R.string.error_parm_incorrect));
                break;
            }
            case 2: {//接口名称错误
                showText(mActivity.getResources().getString(R.string.error_api_name));
                break;
            }
            case 3: {//参数不完整
                showText(mActivity.getResources().getString(R.string.error_parm_incorrect));
                break;
            }
            case 4: {//数据不存在
                showText(mActivity.getResources().getString(R.string.error_data_unexit));
                break;
            }
            case 5: {//调用失败
                showText(mActivity.getResources().getString(R.string.error_call_fails));
                break;
            }
            case 6: {//账户被停用
                showText(mActivity.getResources().getString(R.string.error_account_disabled));
                break;
            }
            case 7: {//用户名不存在
                showText(mActivity.getResources().getString(R.string.error_account_unexit));
                break;
            }
            case 8: {//密码错误
                showText(mActivity.getResources().getString(R.string.error_incorrect_pass));
                break;
            }
            case 9: {//用户名不合法
                showText(mActivity.getResources().getString(R.string.error_account_invalid));
                break;
            }
            case 10: {//密码长度不够
                showText(mActivity.getResources().getString(R.string.error_number_insufficient_length));
                break;
            }
            case 11: {//用户名已存在
                showText(mActivity.getResources().getString(R.string.error_account_exit));
                break;
            }
            case 12: {//没有找到注册码
                showText(mActivity.getResources().getString(R.string.error_register_code_unexit));
                break;
            }
            case 13: {//注册码已使用
                showText(mActivity.getResources().getString(R.string.error_register_code_usabled));
                break;
            }
            case 14: {//注册失败
                showText(mActivity.getResources().getString(R.string.error_register_fails));
                break;
            }
            case 15: {//材料码已使用
                showText(mActivity.getResources().getString(R.string.error_material_code_usable));
                break;
            }
            case 16: {//注册码不属于代理商
                showText(mActivity.getResources().getString(R.string.error_register_code_no_belong_agent));
                break;
            }
            case 17: {//今日下载数已大于该账户的日最大下载数
                showText(mActivity.getResources().getString(R.string.error_daily_maximum_downloads_exceeded));
                break;
            }
            case 18: {//账号余额小于下载所需点数
                showText(mActivity.getResources().getString(R.string.error_insufficient_downloads));
                break;
            }
            case 19: {//下载调用api失败
                showText(mActivity.getResources().getString(R.string.error_call_fails));
                break;
            }
            case 20: {//异地登陆
                showText(mActivity.getResources().getString(R.string.error_long_distance_login));
                break;
            }
            default:{
                // Unknown codes are dropped silently. Supporting a new code means adding both a
                // case here and its string resource.
                break;
            }
        }
    }

    /**
     * Toast.makeText needs a thread with a Looper, normally the main thread, so showError should
     * be called from there as well, for example from a Handler on the main looper.
     */
    public void showText(String msg){
        Toast.makeText(mActivity,msg,Toast.LENGTH_SHORT).show();
    }



}
