/*
 * Holds the reply to an upgrade query: a success flag, an error code and message, and a nested
 * result that says whether an upgrade is needed and gives a message for it. Public fields with
 * plain getters and setters let a caller fill it field by field, and nothing is checked or derived
 * along the way.
 */
package com.valdanor.tormero.network.protocol.upgrade;

public class QueryUpgradeInfoResp
{
    public boolean success;
    public int errorCode;
    public String errorMsg;
    /**
     * Starts as null; setResult also accepts null, and toString then prints the text null for it.
     */
    public QueryUpgradeInfoResp.Result result;

    public QueryUpgradeInfoResp()
    {
    }

    public int getErrorCode()
    {
        return this.errorCode;
    }

    public String getErrorMsg()
    {
        return this.errorMsg;
    }

    public QueryUpgradeInfoResp.Result getResult()
    {
        return this.result;
    }

    public boolean isSuccess()
    {
        return this.success;
    }

    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg)
    {
        this.errorMsg = errorMsg;
    }

    public void setResult(QueryUpgradeInfoResp.Result result)
    {
        this.result = result;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    /**
     * errorMsg is wrapped in single quotes, and a null message appends the text null inside them;
     * result is rendered through its own toString.
     */
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("QueryNeedUpgradeResp{success=");
        builder.append(this.success);
        builder.append(", errorCode=");
        builder.append(this.errorCode);
        builder.append(", errorMsg='");
        builder.append(this.errorMsg);
        builder.append('\'');
        builder.append(", result=");
        builder.append(this.result);
        builder.append('}');
        return builder.toString();
    }

    /**
     * needUpgrade defaults to false, so a Result whose flag was never set reads as no upgrade
     * needed.
     */
    public static class Result
    {
        public boolean needUpgrade;
        public String upgradeMsg;

        public Result()
        {
        }

        public String getUpgradeMsg()
        {
            return this.upgradeMsg;
        }

        public boolean isNeedUpgrade()
        {
            return this.needUpgrade;
        }

        public void setNeedUpgrade(boolean needUpgrade)
        {
            this.needUpgrade = needUpgrade;
        }

        public void setUpgradeMsg(String upgradeMsg)
        {
            this.upgradeMsg = upgradeMsg;
        }

        /**
         * Same layout as the outer toString, with upgradeMsg quoted and null printed as null.
         */
        public String toString()
        {
            StringBuilder builder = new StringBuilder();
            builder.append("Result{needUpgrade=");
            builder.append(this.needUpgrade);
            builder.append(", upgradeMsg='");
            builder.append(this.upgradeMsg);
            builder.append('\'');
            builder.append('}');
            return builder.toString();
        }
    }
}
